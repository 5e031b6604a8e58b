/*
 * Role events the game reports, each with the Activity and a RoleData: login, creation and level
 * change.
 */
package com.cybenia.common.distribute;

import android.app.Activity;

import com.cybenia.sdk.model.RoleData;

/**
 * Role reports a channel may take.
 */
public interface IRoleDataAnaly {
    void roleLogin(Activity activity, RoleData rd);

    void roleCreate(Activity activity, RoleData rd);

    void roleLevelUpdate(Activity activity, RoleData rd);
}
