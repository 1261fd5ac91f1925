package extensions

/** True only for a true value; null counts as false. */
fun Boolean?.isTrue(): Boolean = this == true
