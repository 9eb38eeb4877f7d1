package br.com.renvelia.revendas.list;

/**
 * Menu row; id and target are fixed once built because their setters are private.
 */
public final class MenuEntry {
    private int id;
    private String title;
    private String subtitle;
    private boolean enabled;
    /**
     * Raw Class; callers must cast or check the type themselves.
     */
    private Class target;
    private int iconRes;

    public MenuEntry(String title, String subtitle, int id, Class target) {
        setTitle(title);
        setSubtitle(subtitle);
        setId(id);
        setTarget(target);
        // Every entry starts disabled until setEnabled(true) is called.
        setEnabled(false);
    }

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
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

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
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
