/*
 * Runs a ViewPager that moves forward one page every 5 seconds and loops over a list of sections
 * that has an extra copy at each end. setCardSections builds that padded list and records the page
 * count. When scrolling settles on a padding page, the page-change listener jumps to the matching
 * real page and stores the result in currentPage, which the timer runnable then increments.
 * Auto-scroll starts 2 seconds after attach. It stops on detach, on temporary detach, and on touch
 * down or move, and it restarts 5 seconds after touch up. In init, reflection swaps the pager's
 * private scroller for one that triples each scroll duration.
 */
package flipboard.gui.section.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import flipboard.gui.SpotlightPagerAdapter
import flipboard.model.ConfigSection
import flipboard.util.Logger

class AutoScrollViewPager(context: Context) : ViewPager(context) {
    /**
     * Starts at 1, the first real page, because index 0 holds the padding copy of the last
     * section.
     */
    private var currentPage = 1
    /**
     * Stays 0 until setCardSections runs, and while it is 0 startAutoScroll queues nothing.
     */
    private var adapterCount = 0

    init {
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Example: 3 sections A,B,C give 5 pages [C,A,B,C,A], so lastReal is 3.
                    // Settling on page 4 jumps to 1, and settling on 0 jumps to 3.
                    val lastReal = adapterCount - 2
                    val firstReal = 1
                    // The first and last pages are padding copies; jump to the matching real page
                    currentPage = when {
                        currentItem == 0 -> {
                            // The jump is not animated, so it cannot be seen, because both pages
                            // show the same section.
                            setCurrentItem(lastReal, false)
                            lastReal
                        }
                        currentItem > lastReal -> {
                            setCurrentItem(firstReal, false)
                            firstReal
                        }
                        else -> {
                            currentItem
                        }
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })

        // If mScroller or sInterpolator cannot be found or accessed, the error is reported and the
        // pager keeps its default scroll speed.
        try {
            val mScrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            mScrollerField.isAccessible = true
            val interpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true
            val interpolator = interpolatorField.get(null) as Interpolator
            val scroller = SpeedScroller(context, interpolator)
            // Every requested duration is multiplied by 3, so a 200 ms page scroll runs for 600
            // ms.
            scroller.setSpeedFactor(3.0)
            mScrollerField.set(this, scroller)
        } catch (e: NoSuchFieldException) {
            Logger.errorReporter.instance().report(e)
        } catch (e: IllegalAccessException) {
            Logger.errorReporter.instance().report(e)
        }

    }

    fun startAutoScroll(delay: Long) {
        // Removing any pending run first keeps at most one runnable queued, so repeated calls do
        // not speed up the rotation.
        stopAutoScroll()

        if (adapterCount > 0) {
            // Re-selects the stored page, with animation, before the first advance is queued.
            setCurrentItem(currentPage)
            postDelayed(autoScrollRunnable, delay)
        }
    }

    fun stopAutoScroll() {
        removeCallbacks(autoScrollRunnable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoScroll(2000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }

    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        stopAutoScroll()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                stopAutoScroll()
            }
            MotionEvent.ACTION_UP -> {
                startAutoScroll(5000)
            }
            MotionEvent.ACTION_MOVE -> {
                stopAutoScroll()
            }
        }

        return super.onTouchEvent(ev)
    }

    /**
     * Each run moves one page forward and reposts itself after 5000 ms. Wrapping past the end
     * depends on the idle listener resetting currentPage.
     */
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            currentPage++
            setCurrentItem(currentPage, true)
            postDelayed(this, 5000)
        }
    }

    /**
     * cardSections must not be empty, because cardSections[size - 1] throws on an empty list.
     * Example: [A,B] becomes [B,A,B,A]. currentPage is not reset here.
     */
    fun setCardSections(cardSections: List<ConfigSection>) {
            val list = ArrayList<ConfigSection>()
            // pad with the last section in front and the first at the end so paging can wrap around
            list.add(cardSections[cardSections.size - 1])
            list += cardSections
            list.add(cardSections[0])

        // create pager adapter with the extra sections, setAdapter
        val adapter = SpotlightPagerAdapter(context, list)
        setAdapter(adapter)
        adapterCount = adapter.count
    }

    private class SpeedScroller(context: Context, interpolator: Interpolator) :
        Scroller(context, interpolator) {
        /**
         * Multiplies every scroll duration, and at 1.0 the duration is unchanged until
         * setSpeedFactor is called.
         */
        private var mScrollFactor = 1.0

        fun setSpeedFactor(speedFactor: Double) {
            mScrollFactor = speedFactor
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // The scaled duration is truncated toward zero by toInt.
            super.startScroll(startX, startY, dx, dy, (duration * mScrollFactor).toInt())
        }
    }
    
    companion object
}
