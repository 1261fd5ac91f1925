package services

import app.logging.CrashLogger

/** The component's name for the app's error logger. */
typealias ServiceHolder = CrashLogger
