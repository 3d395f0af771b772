/*
 * Declares the calls the model makes into the app. Model.init stores the implementation and
 * Model.controller hands it out. It covers backend requests, accessory and shade set-ups per
 * theme, feature switches, the main catalog and the quote endpoint, and notices of a language or
 * user change.
 */
package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;
import com.talrerel.osmose.core.model.objects.server.Catalog;

/**
 * What the model asks of the app: its feature switches, its main catalog and its reactions to a
 * language or user change.
 */
public interface ControllerInterface {
    void sendApiCall(APIEndpoint apiEndpoint, ApiCall call, boolean flag);

    /**
     * accessoryId is a primitive while assemblyId is a boxed Long, so only the assembly may be
     * passed as null. The answer is one of AccessoryConfig's two values.
     */
    AccessoryConfig accessoryConfigFor(long accessoryId, Long assemblyId);

    ShadeConfig shadeConfigFor(long dressingId);

    boolean isCachedJsonEnabled();

    boolean isCatalogAccessChooserEnabled();

    boolean isStoreModeEnabled();

    boolean isPreviewModeEnabled();

    boolean isUsing3DToolbar(Configuration configuration);

    Catalog mainCatalog();

    void onLanguageChanged();

    /** Hands on the connected user's new id, null once no user is connected. */
    void onUserIdChanged(String userId);

    String quoteEndpoint();
}
