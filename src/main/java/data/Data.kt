package data

/** The create-flip view model's resolver of service names. */
class Data
