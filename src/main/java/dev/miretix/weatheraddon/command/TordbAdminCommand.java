/*
 * Registers the /tordbadmin command tree and runs its handlers against the server's
 * TornadoDatabase. Access is checked once at the root by hasAdminPermission, so every subcommand
 * inherits it. The bare command sends the whole entry list to the player's admin screen. The list
 * subcommand prints the entries to chat. The edit, delete and deletereview subcommands find the
 * first entry whose event ID matches, ignoring case, and then call the database with that entry's
 * entryId. The clear subcommand only runs with the literal "confirm" word after it. Each handler
 * returns Command.SINGLE_SUCCESS on success, or 0 after sending a failure message.
 */
package dev.miretix.weatheraddon.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.miretix.weatheraddon.data.SubmissionReview;
import dev.miretix.weatheraddon.data.TornadoDatabase;
import dev.miretix.weatheraddon.data.TornadoEntry;
import dev.miretix.weatheraddon.data.TornadoRating;
import dev.miretix.weatheraddon.network.DamageAssessmentNetworkHandler;
import dev.miretix.weatheraddon.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Admin command for managing the tornado database.
 * Requires wxmc.admin or operator level 2+.
 */
public class TordbAdminCommand {
    
    /**
     * Permission node checked through PermissionHelper for players below operator level 2.
     */
    public static final String ADMIN_PERMISSION = "wxmc.admin";
    
    // Suggestion provider for rating names
    private static final SuggestionProvider<CommandSourceStack> RATING_SUGGESTIONS = (context, builder) -> {
        // Suggests the raw enum constant names, which is the form editRating parses with valueOf,
        // so a picked suggestion always parses.
        List<String> ratings = Arrays.stream(TornadoRating.values())
                .map(TornadoRating::name)
                .collect(Collectors.toList());
        return SharedSuggestionProvider.suggest(ratings, builder);
    };
    
    // Suggestion provider for event IDs
    private static final SuggestionProvider<CommandSourceStack> EVENT_ID_SUGGESTIONS = (context, builder) -> {
        // With no server on the source there is no database to read, so an empty suggestion list
        // is returned.
        if (context.getSource().getServer() != null) {
            // distinct() is needed because several entries can share one event ID. The edit and
            // delete handlers only ever act on the first of them.
            List<String> eventIds = TornadoDatabase.getOrCreate(context.getSource().getServer())
                    .getEntries().stream()
                    .map(TornadoEntry::eventId)
                    .distinct()
                    .collect(Collectors.toList());
            return SharedSuggestionProvider.suggest(eventIds, builder);
        }
        return builder.buildFuture();
    };
    
    /**
     * Admin tree root. The bare command needs a player, while the list, edit, delete, deletereview
     * and clear subcommands also work from the console.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // eventId and reviewerName use StringArgumentType.string(), which accepts a quoted string,
        // so IDs or names containing spaces must be quoted. rating uses word() because constant
        // names have no spaces.
        dispatcher.register(Commands.literal("tordbadmin")
            .requires(source -> hasAdminPermission(source))
            // /tordbadmin - Opens admin database GUI for easy management
            .executes(TordbAdminCommand::openAdminDatabase)
            // /tordbadmin list - Lists every entry in chat (console version of the admin GUI)
            .then(Commands.literal("list")
                .executes(TordbAdminCommand::listEntries))
            // /tordbadmin edit <eventId> <rating> - Edit a tornado entry's rating (CLI version)
            .then(Commands.literal("edit")
                .then(Commands.argument("eventId", StringArgumentType.string())
                    .suggests(EVENT_ID_SUGGESTIONS)
                    .then(Commands.argument("rating", StringArgumentType.word())
                        .suggests(RATING_SUGGESTIONS)
                        .executes(ctx -> {
                            String eventId = StringArgumentType.getString(ctx, "eventId");
                            String newRating = StringArgumentType.getString(ctx, "rating");
                            return editRating(ctx, eventId, newRating);
                        }))))
            // /tordbadmin delete <eventId> - Delete a tornado entry
            .then(Commands.literal("delete")
                .then(Commands.argument("eventId", StringArgumentType.string())
                    .suggests(EVENT_ID_SUGGESTIONS)
                    .executes(ctx -> {
                        String eventId = StringArgumentType.getString(ctx, "eventId");
                        return deleteEntry(ctx, eventId);
                    })))
            // /tordbadmin deletereview <eventId> <reviewerName> - Delete a specific review
            .then(Commands.literal("deletereview")
                .then(Commands.argument("eventId", StringArgumentType.string())
                    .suggests(EVENT_ID_SUGGESTIONS)
                    .then(Commands.argument("reviewerName", StringArgumentType.string())
                        .executes(ctx -> {
                            String eventId = StringArgumentType.getString(ctx, "eventId");
                            String reviewerName = StringArgumentType.getString(ctx, "reviewerName");
                            return deleteReview(ctx, eventId, reviewerName);
                        }))))
            // /tordbadmin clear confirm - Clear all entries
            .then(Commands.literal("clear")
                .then(Commands.literal("confirm")
                    .executes(TordbAdminCommand::clearAll)))
        );
    }
    
    /**
     * Any source that is not a player passes. For a player, operator level 2 is checked first, and
     * the custom node is only consulted if that fails.
     */
    private static boolean hasAdminPermission(CommandSourceStack source) {
        if (!source.isPlayer()) {
            return true; // Console always has permission
        }
        
        ServerPlayer player = source.getPlayer();
        // A player-typed source with no resolvable player is denied rather than allowed.
        if (player == null) return false;
        
        // Check operator level 2+
        if (player.hasPermissions(2)) {
            return true;
        }
        
        // Check custom admin permission
        return PermissionHelper.hasPermission(player, ADMIN_PERMISSION);
    }
    
    /**
     * The admin screen needs a player to send to, so console users are pointed to the list
     * subcommand instead.
     */
    private static int openAdminDatabase(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (!source.isPlayer()) {
            source.sendFailure(Component.literal("This command must be used by a player. Use /tordbadmin list for console."));
            return 0;
        }
        
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;
        
        List<TornadoEntry> entries = TornadoDatabase.getOrCreate(player.getServer()).getEntries();
        // Passes a fresh ArrayList copy of the entries, so the network handler never holds the
        // database's own list instance.
        DamageAssessmentNetworkHandler.sendDatabaseEntriesAdmin(player, new ArrayList<>(entries));
        return Command.SINGLE_SUCCESS;
    }
    
    private static int listEntries(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        List<TornadoEntry> entries = TornadoDatabase.getOrCreate(source.getServer()).getEntries();
        if (entries.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No entries in database"), false);
            return Command.SINGLE_SUCCESS;
        }
        
        // One line per entry with the columns of the admin screen, plus its review count.
        for (TornadoEntry entry : entries) {
            // The false flag keeps these lines to the caller only instead of echoing them to other
            // operators. Each entry captured by the lambda is the loop variable of that iteration.
            source.sendSuccess(() -> Component.literal(
                String.format("%s | %s | %s | %d, %d | %s | %s | %d reviews",
                    entry.eventId(), entry.rating().getDisplayName(), entry.windspeedEst(), entry.coordX(),
                    entry.coordZ(), entry.submitterName(), entry.accepted() ? "Accepted" : "Pending",
                    entry.reviewCount())), false);
        }
        return Command.SINGLE_SUCCESS;
    }
    
    private static int editRating(CommandContext<CommandSourceStack> context, String eventId, String ratingStr) {
        CommandSourceStack source = context.getSource();
        
        // Parse rating
        TornadoRating newRating;
        try {
            // Upper-casing first means input of any case matches constants whose names are all
            // upper case. Unknown names throw IllegalArgumentException, which is caught below.
            newRating = TornadoRating.valueOf(ratingStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Invalid rating. Valid options: " + 
                Arrays.stream(TornadoRating.values()).map(TornadoRating::name).collect(Collectors.joining(", "))));
            return 0;
        }
        
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        // The match ignores case and takes the first entry in getEntries order if several share
        // the event ID.
        Optional<TornadoEntry> entryOpt = db.getEntries().stream()
            .filter(e -> e.eventId().equalsIgnoreCase(eventId))
            .findFirst();
        
        if (entryOpt.isEmpty()) {
            source.sendFailure(Component.literal("Entry not found: " + eventId));
            return 0;
        }
        
        TornadoEntry oldEntry = entryOpt.get();
        // The old rating is captured before the update so the success message can show both the
        // old and the new value.
        TornadoRating oldRating = oldEntry.rating();
        
        // Update the rating
        boolean success = db.updateEntryRating(oldEntry.entryId(), newRating);
        
        if (success) {
            // The true flag broadcasts the change to other operators. The message echoes the
            // eventId as typed, not the stored case.
            source.sendSuccess(() -> Component.literal(
                String.format("Updated entry '%s' rating from %s to %s",
                    eventId, oldRating.getDisplayName(), newRating.getDisplayName())), true);
            return Command.SINGLE_SUCCESS;
        } else {
            source.sendFailure(Component.literal("Failed to update entry."));
            return 0;
        }
    }
    
    private static int deleteEntry(CommandContext<CommandSourceStack> context, String eventId) {
        CommandSourceStack source = context.getSource();
        
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        Optional<TornadoEntry> entryOpt = db.getEntries().stream()
            .filter(e -> e.eventId().equalsIgnoreCase(eventId))
            .findFirst();
        
        if (entryOpt.isEmpty()) {
            source.sendFailure(Component.literal("Entry not found: " + eventId));
            return 0;
        }
        
        // The entry is kept so the message can still report its rating and submitter after it has
        // been removed.
        TornadoEntry entry = entryOpt.get();
        
        // Delete the entry
        boolean success = db.removeEntry(entry.entryId());
        
        if (success) {
            source.sendSuccess(() -> Component.literal(
                String.format("Deleted entry '%s' (%s) submitted by %s",
                    eventId, entry.rating().getDisplayName(), entry.submitterName())), true);
            return Command.SINGLE_SUCCESS;
        } else {
            source.sendFailure(Component.literal("Failed to delete entry."));
            return 0;
        }
    }
    
    private static int deleteReview(CommandContext<CommandSourceStack> context, String eventId, String reviewerName) {
        CommandSourceStack source = context.getSource();
        
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        Optional<TornadoEntry> entryOpt = db.getEntries().stream()
            .filter(e -> e.eventId().equalsIgnoreCase(eventId))
            .findFirst();
        
        if (entryOpt.isEmpty()) {
            source.sendFailure(Component.literal("Entry not found: " + eventId));
            return 0;
        }
        
        TornadoEntry entry = entryOpt.get();
        
        // A null list and an empty list are both rejected before streaming, which avoids a
        // NullPointerException on reviews().
        if (entry.reviews() == null || entry.reviews().isEmpty()) {
            source.sendFailure(Component.literal("Entry has no reviews."));
            return 0;
        }
        
        // Find the review by this reviewer
        Optional<SubmissionReview> reviewOpt = entry.reviews().stream()
            .filter(r -> r.reviewerName().equalsIgnoreCase(reviewerName))
            .findFirst();
        
        if (reviewOpt.isEmpty()) {
            source.sendFailure(Component.literal("Review by '" + reviewerName + "' not found."));
            return 0;
        }
        
        // Remove the review
        boolean success = db.removeReviewFromEntry(entry.entryId(), reviewOpt.get().reviewId());
        
        if (success) {
            source.sendSuccess(() -> Component.literal(
                String.format("Deleted review by '%s' from entry '%s'",
                    reviewerName, eventId)), true);
            return Command.SINGLE_SUCCESS;
        } else {
            source.sendFailure(Component.literal("Failed to delete review."));
            return 0;
        }
    }
    
    private static int clearAll(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        
        TornadoDatabase db = TornadoDatabase.getOrCreate(source.getServer());
        // The count is read before clearAll so the message reports how many entries existed when
        // the command ran.
        int count = db.getEntryCount();
        db.clearAll();
        
        source.sendSuccess(() -> Component.literal(
            String.format("Cleared all %d entries from the tornado database.", count)), true);
        return Command.SINGLE_SUCCESS;
    }
}
