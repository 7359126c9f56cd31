/*
 * Holds a parsed login answer: an outer wrapper whose only member is the Result with the user's
 * identity, branch, permission flags, token, ports and call-server settings. Neither class has
 * setters or a constructor that takes values, and every field is private. The fields can therefore
 * be filled only reflectively, for example by a JSON mapper that matches field names. Any field
 * the answer leaves out keeps its Java default.
 */
package com.jalmetor.facekey.main.bean;

/**
 * Answer of login.do; the user's data is in "result".
 */
public class LoginBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Each getter returns the raw field, so a missing value reads as 0, false or null; String
     * values such as token, branchName or cloudTalkServer can be null and need a check before use.
     */
    public static class Result {
        private int id;
        private String userName;
        private String employId;
        private String name;
        private int judgeId;
        private boolean leader;
        private boolean approver;
        private int cameraFeatureCount;
        private int littleFaceCount;
        private int workFactor;
        private boolean hasLevelAuthority;
        private int branchId;
        private String branchName;
        private String postName;
        private boolean willSync;
        private int mobiAttPerm;
        private int mobiState;
        private String token;
        private int type;
        /**
         * recordTcpPort is an int, while cloudTalkPort is a String. TCPClientHandler takes its
         * port as a String and parses it, so passing recordTcpPort there needs String.valueOf
         * first.
         */
        private int recordTcpPort;
        private String zenridexNumber;
        private String cloudTalkServer;
        private String cloudTalkPort;
        private String cloudTalkPassword;
        private String htCallAddress;
        private int moduleType;
        private String appBackground;
        private String appBackgroundWord;
        private int meetingCheckRole;

        public int getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getEmployId() {
            return employId;
        }

        public String getName() {
            return name;
        }

        public int getJudgeId() {
            return judgeId;
        }

        public boolean isLeader() {
            return leader;
        }

        public boolean isApprover() {
            return approver;
        }

        public int getCameraFeatureCount() {
            return cameraFeatureCount;
        }

        public int getLittleFaceCount() {
            return littleFaceCount;
        }

        public int getWorkFactor() {
            return workFactor;
        }

        /**
         * The boolean getters put "is" before the field name, which is how hasLevelAuthority
         * becomes isHasLevelAuthority.
         */
        public boolean isHasLevelAuthority() {
            return hasLevelAuthority;
        }

        public int getBranchId() {
            return branchId;
        }

        public String getBranchName() {
            return branchName;
        }

        public String getPostName() {
            return postName;
        }

        public boolean isWillSync() {
            return willSync;
        }

        public int getMobiAttPerm() {
            return mobiAttPerm;
        }

        public int getMobiState() {
            return mobiState;
        }

        public String getToken() {
            return token;
        }

        public int getType() {
            return type;
        }

        public int getRecordTcpPort() {
            return recordTcpPort;
        }

        public String getZenridexNumber() {
            return zenridexNumber;
        }

        public String getCloudTalkServer() {
            return cloudTalkServer;
        }

        public String getCloudTalkPort() {
            return cloudTalkPort;
        }

        public String getCloudTalkPassword() {
            return cloudTalkPassword;
        }

        public String getHtCallAddress() {
            return htCallAddress;
        }

        public int getModuleType() {
            return moduleType;
        }

        public String getAppBackground() {
            return appBackground;
        }

        public String getAppBackgroundWord() {
            return appBackgroundWord;
        }

        public int getMeetingCheckRole() {
            return meetingCheckRole;
        }
    }
}
