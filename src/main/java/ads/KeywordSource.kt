/*
 * A Source carrying a single keyword fixed at construction.
 */
package ads

class KeywordSource(val keyword: String) : Source()
