// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

/** Who answers in the conversation. */
public class AgentDetails {
    private final String agentName;
    private final String agentId;
    private final boolean isBot;
    private final String avatarPath;

    public AgentDetails(String agentName, String agentId, boolean isBot, String avatarPath) {
        this.agentName = agentName;
        this.agentId = agentId;
        this.isBot = isBot;
        this.avatarPath = avatarPath;
    }

    public String getAgentName() { return agentName; }

    public String getAgentId() { return agentId; }

    public boolean isBot() { return isBot; }

    public String getAvatarPath() { return avatarPath; }
}
