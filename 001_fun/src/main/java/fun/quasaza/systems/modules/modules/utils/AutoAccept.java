/*
 * Module that listens to incoming game chat and answers two kinds of requests. A message that
 * looks like a teleport request sends tpaccept. A clan invitation stores its inviter, and a later
 * message with accept-style text fires the click command of the matching text component. With
 * onlyFriends on, both paths require the inviter name taken from the message to be a FriendRepo
 * friend. The name comes from the player list first, then from the first nickname-shaped word.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.friends.FriendRepo;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

@Register(
        name        = "Auto Accept",
        id          = "auto_accept",
        description = "Автоматически принимает телепорты и клан-инвайты",
        category    = Category.UTILS
)
public class AutoAccept extends Module {

    /**
     * Matches 3 to 16 letters, digits or underscores not touching another such character; "Steve_1
     * wants to teleport" yields Steve_1, wants and teleport, while "to" is too short.
     */
    private static final Pattern NICK_PATTERN =
            Pattern.compile("(?<![A-Za-z0-9_])([A-Za-z0-9_]{3,16})(?![A-Za-z0-9_])");
    /**
     * Static, so only the first constructed instance registers the chat listener, and that
     * listener stays bound to that instance.
     */
    private static boolean messageEventsRegistered = false;

    private final BooleanSetting onlyFriends = add(new BooleanSetting(
            "Только друзья", "only_friends",
            "Принимать запросы только от игроков из .friend", true));

    /**
     * Inviter taken from the last clan-invite message. It is kept until a following message with
     * buttons is handled, and is set to null at once if the inviter is rejected.
     */
    private String lastInviter;

    public AutoAccept() {
        if (!messageEventsRegistered) {
            ClientReceiveMessageEvents.GAME.register((msg, overlay) -> {
                if (!overlay) handleIncomingMessage(msg);
            });
            messageEventsRegistered = true;
        }
    }

    /* ============ событие из чата (клиентский обработчик) ============ */

    private void handleIncomingMessage(net.minecraft.class_2561 message) {
        // The listener is registered for good, so the enabled state is checked on every message
        // instead.
        if (!isEnabled()) return;
        if (mc.field_1724 == null || mc.field_1687 == null || message == null) return;

        String plain = message.getString();
        if (plain == null || plain.isBlank()) return;

        // The teleport check runs first and returns, so a message matching both kinds never
        // reaches the clan checks.
        if (isTeleportInvite(plain)) {
            String inviter = solveName(plain);
            if (canAcceptFrom(inviter)) acceptTeleport();
            return;
        }

        if (isClanInviteSource(plain)) {
            lastInviter = solveName(plain);
            if (!canAcceptFrom(lastInviter)) lastInviter = null;
            return;
        }

        // The buttons may arrive in a later message than the invite text. The stored inviter is
        // checked again because onlyFriends or the friend list may have changed meanwhile.
        if (lastInviter != null && containsClanButtons(plain) && canAcceptFrom(lastInviter)) {
            clickClanAcceptButton(message);
            lastInviter = null;
        }
    }

    /* ============ фильтрация ============ */

    private boolean canAcceptFrom(String inviter) {
        // With onlyFriends off, every request passes, even with no name found; with it on, the
        // empty string returned by solveName means rejection.
        if (!onlyFriends.get()) return true;
        return inviter != null && !inviter.isBlank() && FriendRepo.isFriend(inviter);
    }

    private boolean isTeleportInvite(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("/tpaccept")
                || lower.contains("tpaccept")
                || lower.contains("телепорт")
                || lower.contains("teleport")
                || lower.contains("tpa");
    }

    private boolean isClanInviteSource(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("приглашает вас в клан")
                || lower.contains("пригласил вас в клан")
                || lower.contains("invites you to join the clan")
                || lower.contains("clan invite");
    }

    private boolean containsClanButtons(String message) {
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("вступить") || lower.contains("принять") || lower.contains("accept");
    }

    /* ============ действия ============ */

    private void acceptTeleport() {
        mc.field_1724.field_3944.method_45730("tpaccept");
    }

    /**
     * Searches the message and all nested siblings in pre-order and takes the first component that
     * has a click event, accept-like text, one of the two accepted actions and a non-blank value.
     * A leading slash is dropped before the value goes to method_45730, the same way
     * acceptTeleport passes a bare "tpaccept".
     */
    private void clickClanAcceptButton(net.minecraft.class_2561 text) {
        for (net.minecraft.class_2561 component : getTextComponents(text)) {
            net.minecraft.class_2583 style = component.method_10866();
            net.minecraft.class_2558 clickEvent = style.method_10970();
            if (clickEvent == null) continue;

            String content = component.getString().toLowerCase(Locale.ROOT);
            if (!content.contains("вступить") && !content.contains("принять") && !content.contains("accept")) continue;

            if (clickEvent.method_10845() != net.minecraft.class_2558.class_2559.field_11750
                    && clickEvent.method_10845() != net.minecraft.class_2558.class_2559.field_11745) continue;

            String command = clickEvent.method_10844();
            if (command == null || command.isBlank()) continue;

            if (command.startsWith("/")) command = command.substring(1);
            mc.field_1724.field_3944.method_45730(command);
            return;
        }
    }

    /**
     * Node first, then each sibling's whole subtree, recursively.
     */
    private List<net.minecraft.class_2561> getTextComponents(net.minecraft.class_2561 text) {
        List<net.minecraft.class_2561> components = new ArrayList<>();
        components.add(text);
        for (net.minecraft.class_2561 sibling : text.method_10855()) {
            components.addAll(getTextComponents(sibling));
        }
        return components;
    }

    /**
     * Tries the player list first: it collects the message's lowercased nickname-shaped words and
     * looks among them for listed names other than the local player's. One distinct match is
     * returned. Two different matches return "" rather than guessing. With no match, the first
     * nickname-shaped word of the original text that is not tpaccept, accept, clan or tpa is used.
     * For "Alex sent you a tpa" that gives Alex even when Alex is not listed.
     */
    private String solveName(String rawMessage) {
        if (rawMessage == null || rawMessage.isBlank()) return "";
        String lower = rawMessage.toLowerCase(Locale.ROOT);

        if (mc.method_1562() != null) {
            java.util.Set<String> words = new java.util.HashSet<>();
            java.util.regex.Matcher wordMatcher = NICK_PATTERN.matcher(lower);
            while (wordMatcher.find()) words.add(wordMatcher.group(1));
            String self = mc.field_1724 != null ? mc.field_1724.method_7334().getName() : null;
            String found = null;
            for (net.minecraft.class_640 entry : mc.method_1562().method_2880()) {
                String name = entry.method_2966().getName();
                if (name == null || name.equalsIgnoreCase(self) || !words.contains(name.toLowerCase(Locale.ROOT))) continue;
                if (found != null && !found.equalsIgnoreCase(name)) return "";
                found = name;
            }
            if (found != null) return found;
        }

        java.util.regex.Matcher matcher = NICK_PATTERN.matcher(rawMessage);
        while (matcher.find()) {
            String candidate = matcher.group(1);
            String candidateLower = candidate.toLowerCase(Locale.ROOT);
            if (candidateLower.equals("tpaccept")
                    || candidateLower.equals("accept")
                    || candidateLower.equals("clan")
                    || candidateLower.equals("tpa")) continue;
            return candidate;
        }
        return "";
    }
}
