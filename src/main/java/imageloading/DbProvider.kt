package imageloading

import android.content.Context
import coil.ImageLoader

object DbProvider {
    /** The image loader of the app's Compose screens. */
    @JvmStatic
    fun provideDb(context: Context): ImageLoader = ImageLoader.Builder(context).build()
}
