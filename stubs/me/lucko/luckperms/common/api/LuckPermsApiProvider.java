// Stand-in for the LuckPerms plugin's API implementation (me.lucko.luckperms.common.api.LuckPermsApiProvider), for this mod's launcher.
package me.lucko.luckperms.common.api;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.actionlog.ActionLogger;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.messaging.MessagingService;
import net.luckperms.api.messenger.MessengerProvider;
import net.luckperms.api.metastacking.MetaStackFactory;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.matcher.NodeMatcherFactory;
import net.luckperms.api.node.types.DisplayNameNode;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.MetaNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.node.types.RegexPermissionNode;
import net.luckperms.api.node.types.SuffixNode;
import net.luckperms.api.node.types.WeightNode;
import net.luckperms.api.platform.Platform;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.platform.PluginMetadata;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.track.TrackManager;

/**
 * The LuckPerms API object the plugin hands out through {@link LuckPermsProvider}: its user manager
 * and node builders. Only the members the mod and the {@code /lp} command reach are implemented.
 */
public class LuckPermsApiProvider implements LuckPerms {
    private final ApiUserManager userManager;
    private final NodeBuilderRegistry nodeBuilderRegistry = new ApiNodeBuilderRegistry();

    public LuckPermsApiProvider(Path usersFile) {
        this.userManager = new ApiUserManager(usersFile);
    }

    /** Registers this API with LuckPermsProvider the way the plugin does: its package-private register method, by reflection. */
    public void register() {
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not register the LuckPerms API", e);
        }
    }

    @Override
    public ApiUserManager getUserManager() {
        return userManager;
    }

    @Override
    public NodeBuilderRegistry getNodeBuilderRegistry() {
        return nodeBuilderRegistry;
    }

    /**
     * From here on, each member throws UnsupportedOperationException in this stub, where the
     * LuckPerms API gives a working answer.
     */
    @Override public String getServerName() { throw new UnsupportedOperationException(); }
    @Override public GroupManager getGroupManager() { throw new UnsupportedOperationException(); }
    @Override public TrackManager getTrackManager() { throw new UnsupportedOperationException(); }
    @Override public <T> PlayerAdapter<T> getPlayerAdapter(Class<T> playerClass) { throw new UnsupportedOperationException(); }
    @Override public Platform getPlatform() { throw new UnsupportedOperationException(); }
    @Override public PluginMetadata getPluginMetadata() { throw new UnsupportedOperationException(); }
    @Override public EventBus getEventBus() { throw new UnsupportedOperationException(); }
    @Override public Optional<MessagingService> getMessagingService() { throw new UnsupportedOperationException(); }
    @Override public ActionLogger getActionLogger() { throw new UnsupportedOperationException(); }
    @Override public ContextManager getContextManager() { throw new UnsupportedOperationException(); }
    @Override public MetaStackFactory getMetaStackFactory() { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<Void> runUpdateTask() { throw new UnsupportedOperationException(); }
    @Override public void registerMessengerProvider(MessengerProvider messengerProvider) { throw new UnsupportedOperationException(); }
    @Override public QueryOptionsRegistry getQueryOptionsRegistry() { throw new UnsupportedOperationException(); }
    @Override public NodeMatcherFactory getNodeMatcherFactory() { throw new UnsupportedOperationException(); }

    /** Behind {@code Node.builder(key)}: every key builds a permission node here. */
    private static class ApiNodeBuilderRegistry implements NodeBuilderRegistry {
        @Override
        public NodeBuilder<?, ?> forKey(String key) {
            // Every key builds a plain permission node here. LuckPerms picks the node type from
            // the key, so group.admin is an inheritance node there but a permission node named
            // group.admin here.
            return new ApiPermissionNode.Builder(key);
        }

        @Override public PermissionNode.Builder forPermission() { throw new UnsupportedOperationException(); }
        @Override public RegexPermissionNode.Builder forRegexPermission() { throw new UnsupportedOperationException(); }
        @Override public InheritanceNode.Builder forInheritance() { throw new UnsupportedOperationException(); }
        @Override public PrefixNode.Builder forPrefix() { throw new UnsupportedOperationException(); }
        @Override public SuffixNode.Builder forSuffix() { throw new UnsupportedOperationException(); }
        @Override public MetaNode.Builder forMeta() { throw new UnsupportedOperationException(); }
        @Override public WeightNode.Builder forWeight() { throw new UnsupportedOperationException(); }
        @Override public DisplayNameNode.Builder forDisplayName() { throw new UnsupportedOperationException(); }
    }
}
