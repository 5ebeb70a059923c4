package com.cylevel.android.adapters.items;

import java.io.Serializable;

/**
 * CommonAdapter finds items to update or remove by equals on commonId.
 */
public interface CommonItem extends Serializable {

    /**
     * @return A unique model id.
     */
    Object commonId();

}
