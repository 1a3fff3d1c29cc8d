// Stand-in for MagicIndicator 1.7 (not served): only the members this app calls.
package net.lucode.hackware.magicindicator.abs;

/**
 * A navigator drawn inside a MagicIndicator; it follows the pager through the three page events.
 */
public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
