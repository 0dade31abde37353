/*
 * Builds the /outlook command tree and turns each branch into calls on OutlookManager, which holds
 * the outlook state; this class reads and writes it only through its getters and setters and
 * reports the result in chat. Viewing reads all seven days, the six upgrade chances, manual mode
 * and, with Serene Seasons, the active profile. Changes are confirmed with sendSuccess's second
 * argument true, so they are also logged and shown to operators, while viewing lines go to the
 * sender only. Handlers return 1 when they acted and 0 when they refused.
 */
package dev.miretix.weatheraddon.outlook;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.miretix.weatheraddon.ColorUtils;
import dev.miretix.weatheraddon.compat.SereneSeasonsCompat;
import dev.miretix.weatheraddon.util.PermissionHelper;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/**
 * Command for the 7-day severe weather outlook.
 * Usage: /outlook (anyone may view); set, clear, rollover, upgrade, manual, auto, bypass and
 * season need wxmc.admin.
 */
public class OutlookCommand {

    /**
     * Gates every subcommand that changes the outlook; viewing stays open to everyone, as the
     * METAR block shows the outlook to anyone.
     */
    private static final Predicate<CommandSourceStack> ADMIN =
            source -> PermissionHelper.hasPermission(source, PermissionHelper.ADMIN);

    /**
     * Suggests the names fromName accepts for the chosen day: risk categories for days 1-3,
     * probabilities for days 4-7 ("15" and "30", since a word argument cannot hold '%').
     */
    private static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.suggest(validNames(IntegerArgumentType.getInteger(context, "day")), builder);

    /**
     * Registers the /outlook command tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root literal has no requires, so plain /outlook runs for anyone, while each changing
        // branch carries ADMIN on its own literal and is neither run nor suggested without the
        // permission. Brigadier enforces the day and percent ranges before any handler runs, so
        // handlers see only 1-7 for set, 1-6 for upgrade and 0-100 for percent. The upgrade branch
        // offers the literal all beside the day argument and passes it on as day 0, a value no day
        // argument can produce.
        dispatcher.register(Commands.literal("outlook")
                // /outlook - show the outlook
                .executes(OutlookCommand::showOutlook)
                // /outlook set <day> <category>
                .then(Commands.literal("set")
                        .requires(ADMIN)
                        .then(Commands.argument("day", IntegerArgumentType.integer(1, 7))
                                .then(Commands.argument("category", StringArgumentType.word())
                                        .suggests(CATEGORY_SUGGESTIONS)
                                        .executes(ctx -> setDay(ctx,
                                                IntegerArgumentType.getInteger(ctx, "day"),
                                                StringArgumentType.getString(ctx, "category"))))))
                // /outlook clear
                .then(Commands.literal("clear")
                        .requires(ADMIN)
                        .executes(OutlookCommand::clearAll))
                // /outlook rollover
                .then(Commands.literal("rollover")
                        .requires(ADMIN)
                        .executes(OutlookCommand::rollover))
                // /outlook upgrade <day|all> <percent>
                .then(Commands.literal("upgrade")
                        .requires(ADMIN)
                        .then(Commands.literal("all")
                                .then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                                        .executes(ctx -> setUpgrade(ctx, 0, IntegerArgumentType.getInteger(ctx, "percent")))))
                        .then(Commands.argument("day", IntegerArgumentType.integer(1, 6))
                                .then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                                        .executes(ctx -> setUpgrade(ctx,
                                                IntegerArgumentType.getInteger(ctx, "day"),
                                                IntegerArgumentType.getInteger(ctx, "percent"))))))
                // /outlook manual and /outlook auto
                .then(Commands.literal("manual")
                        .requires(ADMIN)
                        .executes(ctx -> setManual(ctx, true)))
                .then(Commands.literal("auto")
                        .requires(ADMIN)
                        .executes(ctx -> setManual(ctx, false)))
                // /outlook bypass <true|false>
                .then(Commands.literal("bypass")
                        .requires(ADMIN)
                        .then(Commands.literal("true")
                                .executes(ctx -> setBypass(ctx, true)))
                        .then(Commands.literal("false")
                                .executes(ctx -> setBypass(ctx, false))))
                // /outlook season
                .then(Commands.literal("season")
                        .requires(ADMIN)
                        .executes(OutlookCommand::applySeason))
        );
    }

    /**
     * Shows the seven days, the upgrade chances, manual mode and the seasonal profile.
     */
    private static int showOutlook(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // Header and status lines put § codes straight into literal text, while day lines go
        // through ColorUtils so their outlook colour can be given as #RRGGBB.
        source.sendSuccess(() -> Component.literal("§6=== 7-Day Severe Weather Outlook ==="), false);
        // Each line reads its day's category afresh for both colour code and name; colorCode has
        // to be the six hex digits that follow '#', since sendDay adds the '#' itself.
        sendDay(source, 1, OutlookManager.getDay1().getColorCode(), OutlookManager.getDay1().getName());
        sendDay(source, 2, OutlookManager.getDay2().getColorCode(), OutlookManager.getDay2().getName());
        sendDay(source, 3, OutlookManager.getDay3().getColorCode(), OutlookManager.getDay3().getName());
        sendDay(source, 4, OutlookManager.getDay4().getColorCode(), OutlookManager.getDay4().getName());
        sendDay(source, 5, OutlookManager.getDay5().getColorCode(), OutlookManager.getDay5().getName());
        sendDay(source, 6, OutlookManager.getDay6().getColorCode(), OutlookManager.getDay6().getName());
        sendDay(source, 7, OutlookManager.getDay7().getColorCode(), OutlookManager.getDay7().getName());

        StringBuilder chances = new StringBuilder("§eUpgrade chances:");
        // Only days 1-6 have upgrade chances, matching the upgrade argument's 1-6 range; a chance
        // of 20 on day 1 appends " §7D1 §f20%".
        for (int day = 1; day <= 6; day++) {
            chances.append(" §7D").append(day).append(" §f").append(OutlookManager.getUpgradeChance(day)).append('%');
        }
        // sendSuccess takes a supplier, so the built text is copied into an effectively final
        // string before the lambda captures it; manual and profile below are captured the same
        // way.
        String chancesLine = chances.toString();
        source.sendSuccess(() -> Component.literal(chancesLine), false);

        boolean manual = OutlookManager.isManualMode();
        source.sendSuccess(() -> Component.literal("§eManual mode: " + (manual ? "§cON" : "§aOFF")), false);

        // The profile only changes with the seasons, so it is shown only when Serene Seasons is
        // installed.
        if (SereneSeasonsCompat.isLoaded()) {
            String profile = OutlookManager.getActiveProfile().name();
            source.sendSuccess(() -> Component.literal("§eSeasonal profile: §f" + profile), false);
        }
        return 1;
    }

    /**
     * One "Day N: CATEGORY" line, the category in its outlook colour.
     */
    private static void sendDay(CommandSourceStack source, int day, String colorCode, String name) {
        // For day 2 this builds "&7Day 2: #" followed by the six-digit colour and the name, so the
        // label is grey and the category name takes its own colour.
        source.sendSuccess(() -> ColorUtils.parseColorCodes("&7Day " + day + ": #" + colorCode + name), false);
    }

    /**
     * Sets one day: a RiskCategory for days 1-3, a ProbCategory for days 4-7.
     */
    private static int setDay(CommandContext<CommandSourceStack> context, int day, String name) {
        CommandSourceStack source = context.getSource();

        // fromName returns null for an unknown name, and the setters would turn that into NONE,
        // so it is refused here instead.
        if (day <= 3) {
            // Days 1-3 take names from RiskCategory and days 4-7 from ProbCategory; validNames
            // uses the same day <= 3 split, so suggestions, the error list and the accepted names
            // agree.
            OutlookManager.RiskCategory risk = OutlookManager.RiskCategory.fromName(name);
            if (risk == null) {
                return refuseCategory(source, day, name);
            }
            switch (day) {
                case 1 -> OutlookManager.setDay1(risk);
                case 2 -> OutlookManager.setDay2(risk);
                // default stands for day 3 only, since the argument range and the day <= 3 test
                // leave no other value here; likewise the default below means day 7.
                default -> OutlookManager.setDay3(risk);
            }
        } else {
            OutlookManager.ProbCategory prob = OutlookManager.ProbCategory.fromName(name);
            if (prob == null) {
                return refuseCategory(source, day, name);
            }
            switch (day) {
                case 4 -> OutlookManager.setDay4(prob);
                case 5 -> OutlookManager.setDay5(prob);
                case 6 -> OutlookManager.setDay6(prob);
                default -> OutlookManager.setDay7(prob);
            }
        }

        // Read back, since setDay3 caps HIGH at MDT.
        String result = switch (day) {
            case 1 -> OutlookManager.getDay1().getName();
            case 2 -> OutlookManager.getDay2().getName();
            case 3 -> OutlookManager.getDay3().getName();
            case 4 -> OutlookManager.getDay4().getName();
            case 5 -> OutlookManager.getDay5().getName();
            case 6 -> OutlookManager.getDay6().getName();
            default -> OutlookManager.getDay7().getName();
        };
        source.sendSuccess(() -> Component.literal("§aDay " + day + " set to: §e" + result), true);
        // Any difference from the typed name, case aside, is taken as the cap having applied;
        // setting day 3 to HIGH reads back MDT and adds this note.
        if (day == 3 && !result.equalsIgnoreCase(name)) {
            source.sendSuccess(() -> Component.literal("§7Day 3 is capped at MDT."), false);
        }
        return 1;
    }

    /**
     * Answers an unknown name with two failure lines, the second listing exactly what validNames
     * offers for that day, and returns 0 so the command counts as failed.
     */
    private static int refuseCategory(CommandSourceStack source, int day, String name) {
        source.sendFailure(Component.literal("§cUnknown category for day " + day + ": " + name));
        source.sendFailure(Component.literal("§cValid options: " + String.join(", ", validNames(day))));
        return 0;
    }

    /**
     * The names the set subcommand accepts for a day.
     */
    private static List<String> validNames(int day) {
        // Both lists follow the enums' declaration order, so suggestions and the error list show
        // categories in that order.
        if (day <= 3) {
            return Arrays.stream(OutlookManager.RiskCategory.values())
                    .map(OutlookManager.RiskCategory::getName)
                    .toList();
        }
        return Arrays.stream(OutlookManager.ProbCategory.values())
                .map(prob -> prob.getName().replace("%", ""))
                .toList();
    }

    private static int clearAll(CommandContext<CommandSourceStack> context) {
        OutlookManager.clearAll();
        context.getSource().sendSuccess(() -> Component.literal("§aAll outlook days cleared to NONE."), true);
        return 1;
    }

    private static int rollover(CommandContext<CommandSourceStack> context) {
        // forceRollover does not save by itself.
        OutlookManager.forceRollover();
        OutlookManager.save();
        context.getSource().sendSuccess(() -> Component.literal("§aOutlook rolled over to the next day."), true);
        // Ends by printing the full outlook to the caller so the shifted days can be checked at
        // once; its return of 1 becomes this command's result.
        return showOutlook(context);
    }

    /**
     * Sets one day's upgrade chance, or all of them when day is 0.
     */
    private static int setUpgrade(CommandContext<CommandSourceStack> context, int day, int percent) {
        // Day 0 comes only from the all literal, since the day argument starts at 1.
        if (day == 0) {
            OutlookManager.setAllUpgradeChances(percent);
            context.getSource().sendSuccess(() -> Component.literal("§aAll upgrade chances set to: §e" + percent + "%"), true);
        } else {
            OutlookManager.setUpgradeChance(day, percent);
            context.getSource().sendSuccess(() -> Component.literal("§aDay " + day + " upgrade chance set to: §e" + percent + "%"), true);
        }
        return 1;
    }

    private static int setManual(CommandContext<CommandSourceStack> context, boolean manual) {
        // manual is fixed by the branch: the manual literal passes true and auto passes false.
        if (manual) {
            OutlookManager.enableManualMode();
            context.getSource().sendSuccess(() -> Component.literal("§aManual mode enabled. §7Use §f/outlook auto §7to resume automatic updates."), true);
        } else {
            OutlookManager.disableManualMode();
            context.getSource().sendSuccess(() -> Component.literal("§aManual mode disabled; automatic updates resumed."), true);
        }
        return 1;
    }

    private static int setBypass(CommandContext<CommandSourceStack> context, boolean bypass) {
        // The flag goes to OutlookManager as given; the reply tells the admin which risk source
        // the message text says applies while it is set.
        OutlookManager.setBypassMixin(bypass);
        context.getSource().sendSuccess(() -> Component.literal(bypass
                ? "§aOutlook risk bypass ON §7(PMWeather's own risk calculation is used)"
                : "§aOutlook risk bypass OFF §7(Day 1 outlook drives the risk)"), true);
        return 1;
    }

    private static int applySeason(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Without Serene Seasons there is no season to read, so the command fails with 0 before
        // OutlookManager is called.
        if (!SereneSeasonsCompat.isLoaded()) {
            source.sendFailure(Component.literal("§cSerene Seasons is not installed; no seasonal profile to apply."));
            return 0;
        }
        OutlookManager.applyCurrentSeasonProfile(source.getLevel());
        // Read back after applying, so the reply names the profile actually active rather than one
        // assumed from the season.
        String profile = OutlookManager.getActiveProfile().name();
        source.sendSuccess(() -> Component.literal("§aSeasonal profile applied: §e" + profile), true);
        return 1;
    }
}
