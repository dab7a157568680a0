// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

/** What an agent's avatar shows: the picture's address, else a letter; the stand-in draws none. */
public class AvatarState {
    public final String avatarUrl;
    public final String letter;
    public final String agentId;
    public final int style;
    public final boolean isBot;

    public AvatarState(String avatarUrl, String letter, String agentId, int style, boolean isBot) {
        this.avatarUrl = avatarUrl;
        this.letter = letter;
        this.agentId = agentId;
        this.style = style;
        this.isBot = isBot;
    }
}
