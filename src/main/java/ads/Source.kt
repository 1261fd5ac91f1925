package ads

/** Where a board's items come from; subtypes say what is followed (see [KeywordSource]). */
open class Source
