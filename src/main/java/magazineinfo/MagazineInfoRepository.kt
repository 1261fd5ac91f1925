package magazineinfo

/** The repository the magazine info screen reads a magazine's details from. */
class MagazineInfoRepository
