package flipboard.gui.section

import flipboard.util.Logger

/**
 * Logger for paging.
 */
val paginator = Logger.create("paginator")
