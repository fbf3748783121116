/*
 * Sends SubmitData messages through the bridge as the game would. It then checks the role that
 * WDSdk keeps for each tag and the event names the server records. Events arrive on other threads,
 * so the checks poll server.events() until the names appear.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.openapi.WDSdk;
import com.zalnetia.sdk.SDKApi;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SubmitDataTest extends SdkTestCase {

    /**
     * tag and data are pasted into the JSON unescaped, so they must contain no quotes. data is the
     * body of the Data object without braces, and an empty string gives {}.
     */
    private void submit(String tag, String data) {
        SDKApi.OnGameMessageReturn(activity, "{\"method\":\"SubmitData\",\"tag\":\"" + tag + "\",\"Data\":{" + data + "}}");
    }

    /**
     * role_name is "Hero" plus the id, and the grade is sent as a string.
     */
    private static String role(String id, int level) {
        return "\"server_id\":\"s1\",\"server_name\":\"North\",\"role_id\":\"" + id + "\",\"role_name\":\"Hero" + id
                + "\",\"role_grade\":\"" + level + "\",\"role_create_time\":\"1700000000\"";
    }

    /**
     * containsAll ignores order and repeats, so this only waits for each name to appear at least
     * once.
     */
    private void awaitEvents(final String... names) throws Exception {
        waitFor("events " + Arrays.toString(names), new Callable<Boolean>() {
            public Boolean call() {
                return server.events().containsAll(Arrays.asList(names));
            }
        });
    }

    private static void assertRole(String id, int level, WDRoleParam role) {
        assertEquals(id, role.getRoleId());
        assertEquals("Hero" + id, role.getRoleName());
        assertEquals(String.valueOf(level), role.getRoleLevel());
        assertEquals("s1", role.getServerId());
        assertEquals("North", role.getServerName());
    }

    @Test
    public void roleEventsKeepTheRoleAndReachTheServer() throws Exception {
        startGame();
        submit("OnCreateRole", role("r1", 1));
        submit("OnEnterGame", role("r2", 5));
        submit("OnLevelUp", role("r3", 10));
        submit("Ontutorialcompleted", role("r4", 12));

        // Each tag fills its own role field, so later submissions do not overwrite the earlier
        // ones.
        assertRole("r1", 1, WDSdk.getInstance().getOnCreateRoleInfo());
        assertRole("r2", 5, WDSdk.getInstance().getOnEnterRoleInfo());
        assertRole("r3", 10, WDSdk.getInstance().getOnLevelUpRoleInfo());
        // Level 10 also adds the 10級 event alongside role_level_up.
        awaitEvents("create_role", "enter_game", "role_level_up", "10級", "newRole_finishguide");
        for (Map<String, String> e : server.eventDetails()) {
            // The level-up event carries r2, the role that entered the game, not r3 from the
            // level-up data.
            if (e.get("event").equals("role_level_up")) {
                assertEquals("r2", e.get("role_id"));
                assertEquals("s1", e.get("server_id"));
            }
        }
    }

    @Test
    public void eachTagLogsItsNamedEvent() throws Exception {
        startGame();
        // Submits levels 11, 30 and 50, and login counts 15, 10 and 20.
        submit("OnLevelUp", role("r1", 11));
        submit("OnLoginCount", "\"mylogincount\":15");
        submit("OnLevelUp", role("r1", 30));
        submit("OnLevelUp", role("r1", 50));
        submit("OnLoginCount", "\"mylogincount\":10");
        submit("OnLoginCount", "\"mylogincount\":20");
        submit("OnServerChoose", "");
        submit("OnGameUpdateLog", "");
        submit("OnGameResLog", "");
        submit("OnGameFirstpurchase", "");
        submit("OnVip1", "");
        submit("OnJoininparty", "");

        awaitEvents("30級", "50級", "連續登錄10天", "連續登錄20天", "server_choose", "check_game_update",
                "load_game_res", "完成首充", "VIP1", "加入帮派");
        // All three level-ups are logged as role_level_up, whatever their level.
        waitFor("three level-ups", new Callable<Boolean>() {
            public Boolean call() {
                return count("role_level_up") == 3;
            }
        });
        List<String> events = server.events();
        // Level 11 adds no named level event, and 10級 is absent because no level 10 was sent in
        // this test.
        assertFalse(events.toString(), events.contains("11級") || events.contains("10級"));
        // A login count of 15 adds no event, so only two events start with 連續登錄.
        assertEquals(2, count("連續登錄"));
    }

    /**
     * Counts every recorded event whose name starts with the prefix.
     */
    private int count(String prefix) {
        int n = 0;
        for (String e : server.events()) {
            if (e.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
