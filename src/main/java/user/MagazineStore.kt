package user

/** The store of the magazines of the user [userStore] stands for. */
class MagazineStore(val userStore: UserStore)
