/*
 * Maps the rank strings "beginner", "normal" and "admin" to constants and answers permission
 * checks. The moderation checks also read the current UserAccount's moderating boards, so their
 * results change with that account state.
 */
package com.melmevel.model;

import com.melmevel.utils.UserAccount;

import java.util.List;

/***
 * Enum to hold user rank and their properties
 */
public enum UserRank {

    BEGINNER("beginner"),
    NORMAL("normal"),
    ADMIN("admin");

    private String value;

    UserRank(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns false only for BEGINNER; NORMAL and ADMIN may create topics.
     */
    public boolean canCreateTopic() {
        return !value.equals("beginner");
    }

    /**
     * ADMIN always passes. Any other rank, BEGINNER included, passes when the account moderates at
     * least one board, whichever board that is.
     */
    public boolean canModerate() {
        return (value.equals("admin") || (UserAccount.getInstance().getModeratingBoards() != null && UserAccount.getInstance().getModeratingBoards().size() > 0));
    }

    /**
     * ADMIN passes for every board. NORMAL passes only if boardId equals the boardId of one of the
     * account's moderating boards. BEGINNER always gets false. canRemoveTopic applies the same
     * rule.
     */
    public boolean canBanUser(String boardId) {
        boolean res = false;
        if (value.equals("admin"))
            res = true;
        else if (value.equals("normal")) {
            List<Board> boards = UserAccount.getInstance().getModeratingBoards();
            if (boards != null && boards.size() >= 1) {
                for (Board board : boards) {
                    if (board.boardId.equals(boardId)) {
                        res = true;
                        break;
                    }
                }
            }
        }
        return res;
    }

    public boolean canRemoveTopic(String boardId) {
        boolean res = false;
        if (value.equals("admin"))
            res = true;
        else if (value.equals("normal")) {
            List<Board> boards = UserAccount.getInstance().getModeratingBoards();
            if (boards != null && boards.size() >= 1) {
                for (Board board : boards) {
                    if (board.boardId.equals(boardId)) {
                        res = true;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Matching is exact and case-sensitive, and null or unknown input falls back to BEGINNER; for
     * example, "Admin" yields BEGINNER.
     */
    public static UserRank getUserRank(String value) {

        UserRank rank = UserRank.BEGINNER;

        if ("beginner".equals(value)) {
            rank = UserRank.BEGINNER;
        } else if ("normal".equals(value)) {
            rank = UserRank.NORMAL;
        } else if ("admin".equals(value)) {
            rank = UserRank.ADMIN;
        }

        return rank;
    }

}
