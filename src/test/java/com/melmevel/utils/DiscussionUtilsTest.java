/*
 * Checks that a ban from the user's banned-boards list blocks posting on that board alone, and
 * that with no ban list nothing is blocked.
 */
package com.melmevel.utils;

import com.melmevel.model.Board;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscussionUtilsTest {

    /** A ban on one board blocks posting there only; with no ban list nothing is blocked. */
    @Test
    public void banAppliesToItsBoardOnly() {
        UserAccount account = UserAccount.getInstance();
        // Clears bans left in the shared account, so the first check sees an empty list.
        account.resetBannedBoards();
        assertFalse(DiscussionUtils.checkUserBanned("issues"));
        Board ban = new Board();
        ban.boardId = "issues";
        // Of the saved user info, only the banned-boards list of one board matters to this test.
        account.saveUserInfo("u1", "Ali", null, "normal", null, null, Collections.singletonList(ban), null);
        assertTrue(DiscussionUtils.checkUserBanned("issues"));
        assertFalse(DiscussionUtils.checkUserBanned("sports"));
        // Leaves no ban behind for later tests in the process.
        account.resetBannedBoards();
    }
}
