// Stand-in for Huawei's game services (JOS), which can't be had here.
// The current player is the signed-in Huawei ID's; the sign is a SHA-256 over its fields where
// Huawei's servers would sign with their key.
package com.huawei.hms.jos.games.player;

import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PlayersClientImpl {
    public Task<Player> getCurrentPlayer() {
        String playerId = HuaweiIdAuthManager.getSignedInId();
        if (playerId == null) {
            return Task.failure(new ApiException(new Status(HuaweiIdAuthManager.SIGN_IN_REQUIRED)));
        }
        // Every player has level 1 here, where HMS gives the level its servers hold for the
        // player.
        int level = 1;
        String signTs = Long.toString(System.currentTimeMillis());
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((playerId + level + signTs).getBytes(StandardCharsets.UTF_8));
            return Task.success(new Player(playerId, level, signTs, Base64.encodeToString(digest, Base64.NO_WRAP)));
        } catch (NoSuchAlgorithmException e) {
            return Task.failure(e);
        }
    }
}
