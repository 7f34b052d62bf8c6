/*
 * Contract for a listable, playable item: identity, display fields, order, menu, subscription and
 * payment flags, visibility, and a clone used to keep separate copies.
 */
package se.melterel.tvclient.data;

public interface Content {

    public String getId();
    
    public String getEcdsId();

    public String getName();
    
    public void setName(String name);

    public String getDescription();
    
    public void setDescription(String desc);

    public String getIconUrl();

    public void setIconUrl(String iconUrl);

    public int getOrder();

    public void setOrder(int order);

    public String getMenu();

    public void setMenu(String menu);

    public boolean isSubscribed();

    public boolean isPaymentAllowed();

    public boolean isVisible();

    Content clone();
}
