// Stand-in for the Adjust SDK: an event to track, named by its event token.
package com.adjust.sdk

class AdjustEvent(val eventToken: String)
