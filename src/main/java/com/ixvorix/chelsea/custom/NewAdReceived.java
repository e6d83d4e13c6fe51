/*
 * Immutable event carrying one AdvertScreenBean, stored by reference and returned by getAdvert.
 */
package com.ixvorix.chelsea.custom;

import com.ixvorix.chelsea.rest.bean.AdvertScreenBean;

public class NewAdReceived {

    private final AdvertScreenBean advert;

    public NewAdReceived(AdvertScreenBean advert) {
        this.advert = advert;
    }

    public AdvertScreenBean getAdvert() {
        return advert;
    }
}
