package openvpn.reaction;

import com.rallerex.vyprvpn.app.common.logging.Logger;

import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.LinkedList;

import vpn.management.OpenVpnManager;

/**
 * Turns one line of the OpenVPN process into its reaction, chosen by the text before the first
 * colon (a leading '>' dropped).
 */
public final class ReactionFactory {
    /**
     * Descriptors that came with messages, in arrival order; each NEED-OK takes the oldest.
     */
    public static final LinkedList<FileDescriptor> fileDescriptors = new LinkedList<>();

    private ReactionFactory() {
    }

    public static ManagementReaction create(OpenVpnManager manager, String line, FileDescriptor[] fds) {
        if (fds != null && fds.length > 0) {
            fileDescriptors.addAll(Arrays.asList(fds));
        }
        String message = line.startsWith(">") ? line.substring(1) : line;
        if (message.contains(":")) {
            String[] headAndBody = message.split(":", 2);
            String head = headAndBody[0].trim();
            String body = headAndBody[1].trim();
            if (!"BYTECOUNT".equals(head)) {
                Logger.logger.d("OpenVPN message -> %s", head);
            }
            switch (head) {
                case "MANAGEMENT":
                    return new ManagementSocketReaction(manager, body);
                case "INFO":
                    return new InfoReaction(manager, body);
                case "HOLD":
                    return new HoldReaction(manager, body);
                case "SUCCESS":
                    return new HoldReleaseReaction(manager, body);
                case "PASSWORD":
                    return new AuthNeedReaction(manager, body);
                case "NEED-OK":
                    return new NeedOkReaction(manager, body, fileDescriptors.pollFirst());
                case "BYTECOUNT":
                    return new ByteCountReaction(manager, body);
                case "STATE":
                    return new StateReaction(manager, body);
                case "LOG":
                    return new LogReaction(manager, body);
                default:
                    break;
            }
        }
        // Lines with no known head are dropped, as INFO is.
        return new InfoReaction(manager, message);
    }
}
