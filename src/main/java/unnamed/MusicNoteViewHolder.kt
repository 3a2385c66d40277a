package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.TintedDrawable

/**
 * Tile view holder that shows a tinted music-note icon. It passes the fixed values 25 and 6 to its
 * base holder.
 */
class MusicNoteViewHolder(
    launcherContext: LauncherContext,
    viewType: Int,
    item: FeedItem
) :
    TileViewHolder(
        launcherContext,
        25,
        6,
        viewType,
        item
    ) {

    /**
     * Reused across binds so the icon is not reloaded and retinted each time.
     */
    private var cachedDrawable: TintedDrawable? = null

    private var lastNightMode = false

    override fun bind(data: TileAdapter.TileHolder) {
        super.bind(data)
        with(data as IconTileHolder) {
            with(iconView()) {
                // A theme switch drops the cache, so the icon is tinted again for the new mode.
                if (lastNightMode != launcher().theme().isNightMode()) {
                    lastNightMode = launcher().theme().isNightMode()
                    cachedDrawable = null
                }

                // The elvis covers the whole chain, so loading, tinting and caching happen only
                // when there is no cached drawable.
                val drawable = cachedDrawable
                    ?: context.getDrawable(R.drawable.ic_outline_music_note_on_wallpaper_24px)
                        .let {
                            TintedDrawable(it).apply {
                                applyTint(context)
                            }
                        }.also {
                            cachedDrawable = it
                        }

                setImageDrawable(drawable)
            }
        }
    }
}
