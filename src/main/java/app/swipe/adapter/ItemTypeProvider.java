package app.swipe.adapter;

/**
 * Maps an adapter position to the view type shown at that position.
 */
public interface ItemTypeProvider {
    /**
     * @param position The position.
     * @return Item type.
     */
    int getItemType(int position);
}
