package android.support.v4.view;

/**
 * Stand-in for the old support library's PagerAdapter (see ViewPager here): the AndroidX
 * PagerAdapter under its old name, for material-calendarview 1.4.3's month pages.
 */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
