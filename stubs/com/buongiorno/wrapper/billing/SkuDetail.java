/*
 * Stand-in: a product of the billing service com.buongiorno.wrapper.billing, which is not in the
 * tree and cannot be had. A row of the billing lists shows its title.
 */
package com.buongiorno.wrapper.billing;

public final class SkuDetail
{
    public String productId;
    public String type;
    public String title;

    @Override
    public String toString()
    {
        return title;
    }
}
