/*
 * Builds a MagazineStore for the given UserStore.
 */
package user

object MagazineStoreFactory {
    @JvmStatic
    fun provideMagazineStore(userStore: UserStore): MagazineStore = MagazineStore(userStore)
}
