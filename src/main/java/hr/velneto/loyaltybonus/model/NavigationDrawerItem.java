/*
 * Holds the data for one navigation drawer row: an id, a title, an icon resource, a counter kept
 * as text and flags for counter visibility and header style. It carries no behaviour beyond its
 * constructors and accessors.
 */
package hr.velneto.loyaltybonus.model;

public class NavigationDrawerItem {

    private Integer itemId;
    private String title;
    private Integer iconRes;
    /**
     * The counter is text that starts as "0" and stays hidden unless isCounterVisible is set.
     */
    private String counter = "0";
    private boolean isCounterVisible = false;
    private boolean isHeader = false;


    public NavigationDrawerItem() {
    }

    public NavigationDrawerItem(Integer pItemId, String pTitle, Integer pIconRes) {
        this.itemId = pItemId;
        this.title = pTitle;
        // A null icon is replaced by 0 here, whereas the counter constructor stores pIconRes as
        // given.
        this.iconRes = pIconRes != null ? pIconRes : 0;

        this.setCounterVisible(false);
        this.setHeader(false);
    }

    public NavigationDrawerItem(Integer pItemId, String pTitle, Integer pIconRes, String pCounter, boolean pIsCounterVisible) {
        this.itemId = pItemId;
        this.title = pTitle;
        this.iconRes = pIconRes;
        this.counter = pCounter;

        this.setCounterVisible(pIsCounterVisible);
        this.setHeader(false);
    }

    /**
     * Header rows get no icon, which leaves iconRes null, and they keep the default counter "0".
     */
    public NavigationDrawerItem(Integer pItemId, String pTitle, boolean pIsHeader) {
        this.itemId = pItemId;
        this.title = pTitle;

        this.setCounterVisible(false);
        this.setHeader(pIsHeader);
    }

    public Integer getItemId() {
        return this.itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIconRes() {
        return this.iconRes;
    }

    /**
     * Named setIcon although it writes iconRes, which getIconRes reads back.
     */
    public void setIcon(Integer pIconRes) {
        this.iconRes = pIconRes;
    }

    public String getCount() {
        return this.counter;
    }

    public void setCount(String pCounter) {
        this.counter = pCounter;
    }

    public boolean isCounterVisible() {
        return this.isCounterVisible;
    }

    public void setCounterVisible(boolean isCounterVisible) {
        this.isCounterVisible = isCounterVisible;
    }

    public boolean isHeader() {
        return this.isHeader;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }
}
