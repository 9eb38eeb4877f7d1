/*
 * Holds the data for one banner: title, subtitle, image and link addresses, a label, a position,
 * and two separate flags, active and visible. Every field has a public getter and setter, and
 * nothing ties active to visible or checks the range of position.
 */
package br.com.renvelia.revendas.dealer;

public class BannerItem {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;
    private boolean active;
    private boolean visible;
    private String label;
    private int position;

    /**
     * The argument order differs from the field order, with label fifth, ahead of active, position
     * and visible. Title, subtitle, imageUrl, linkUrl and label are all String, so swapping two of
     * them still compiles. Each value is stored through its setter, so a check added to a setter
     * also applies at construction.
     */
    public BannerItem(String title, String subtitle, String imageUrl, String linkUrl,
                      String label, boolean active, int position, boolean visible) {
        setTitle(title);
        setSubtitle(subtitle);
        setImageUrl(imageUrl);
        setLinkUrl(linkUrl);
        setLabel(label);
        setActive(active);
        setPosition(position);
        setVisible(visible);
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPosition() {
        return this.position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
