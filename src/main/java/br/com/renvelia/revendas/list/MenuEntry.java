/*
 * Describes one menu row: title, subtitle, icon resource, target class, badge count and an enabled
 * flag.
 */
package br.com.renvelia.revendas.list;

/**
 * Menu row; icon and target are fixed once built because their setters are private.
 */
public final class MenuEntry {
    private int iconRes;
    private String title;
    private String subtitle;
    private boolean enabled;
    /**
     * Raw Class reference to the destination, stored as given; the constructor does not check it
     * for null.
     */
    private Class target;
    private int badgeCount;

    /**
     * Every entry starts disabled with a badge count of 0, so callers must call setEnabled(true)
     * to turn it on.
     */
    public MenuEntry(String title, String subtitle, int iconRes, Class target) {
        setTitle(title);
        setSubtitle(subtitle);
        setIconRes(iconRes);
        setTarget(target);
        setEnabled(false);
    }

    public int getIconRes() {
        return iconRes;
    }

    private void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public Class getTarget() {
        return target;
    }

    private void setTarget(Class target) {
        this.target = target;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
