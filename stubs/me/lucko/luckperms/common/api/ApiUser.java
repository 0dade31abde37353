// Stand-in for the LuckPerms plugin's user (me.lucko.luckperms.common.api.implementation.ApiUser), for this mod's launcher.
package me.lucko.luckperms.common.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.UUID;
import java.util.function.Predicate;

import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.cacheddata.Result;
import net.luckperms.api.context.ContextSet;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.data.TemporaryNodeMergeStrategy;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeEqualityPredicate;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;

/**
 * A player known to LuckPerms: its name and its own permission nodes by key. Permission checks read
 * the nodes directly (no groups, contexts or wildcards). Only the members the mod and the
 * {@code /lp} command reach are implemented.
 */
public class ApiUser implements User {
    private final UUID uuid;
    private String username;
    /** The user's nodes by key. */
    final Map<String, Node> nodes = new LinkedHashMap<>();
    private final NodeMap data = new UserData();
    private final CachedDataManager cachedData = new UserCachedData();

    public ApiUser(UUID uuid, String username) {
        this.uuid = uuid;
        this.username = username;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
    }

    @Override
    public NodeMap data() {
        return data;
    }

    @Override
    public CachedDataManager getCachedData() {
        return cachedData;
    }

    /**
     * LuckPerms gives every user a primary group, default at first, and resolves inherited nodes;
     * here this member and the other group and inheritance members throw
     * UnsupportedOperationException.
     */
    @Override public String getPrimaryGroup() { throw new UnsupportedOperationException(); }
    @Override public DataMutateResult setPrimaryGroup(String group) { throw new UnsupportedOperationException(); }
    @Override public Identifier getIdentifier() { throw new UnsupportedOperationException(); }
    @Override public String getFriendlyName() { throw new UnsupportedOperationException(); }
    @Override public QueryOptions getQueryOptions() { throw new UnsupportedOperationException(); }
    @Override public NodeMap getData(DataType dataType) { throw new UnsupportedOperationException(); }
    @Override public NodeMap transientData() { throw new UnsupportedOperationException(); }
    @Override public SortedSet<Node> getDistinctNodes() { throw new UnsupportedOperationException(); }
    @Override public Collection<Node> resolveInheritedNodes(QueryOptions queryOptions) { throw new UnsupportedOperationException(); }
    @Override public SortedSet<Node> resolveDistinctInheritedNodes(QueryOptions queryOptions) { throw new UnsupportedOperationException(); }
    @Override public Collection<Group> getInheritedGroups(QueryOptions queryOptions) { throw new UnsupportedOperationException(); }
    @Override public void auditTemporaryNodes() { throw new UnsupportedOperationException(); }

    /** The user's own nodes: adding one it has, or removing one it lacks, fails. */
    private class UserData implements NodeMap {
        @Override
        public DataMutateResult add(Node node) {
            // The map holds one node per key, so a node with the same key but the other value is
            // replaced rather than refused: with x stored as false, adding x as true gives SUCCESS
            // and leaves x true. LuckPerms can keep nodes of one key side by side in different
            // contexts or with an expiry.
            if (node.equals(nodes.get(node.getKey()))) {
                return DataMutateResult.FAIL_ALREADY_HAS;
            }
            nodes.put(node.getKey(), node);
            return DataMutateResult.SUCCESS;
        }

        @Override
        public DataMutateResult remove(Node node) {
            return nodes.remove(node.getKey()) != null ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
        }

        @Override public Map<ImmutableContextSet, Collection<Node>> toMap() { throw new UnsupportedOperationException(); }
        @Override public Collection<Node> toCollection() { throw new UnsupportedOperationException(); }
        @Override public Tristate contains(Node node, NodeEqualityPredicate predicate) { throw new UnsupportedOperationException(); }
        @Override public DataMutateResult.WithMergedNode add(Node node, TemporaryNodeMergeStrategy strategy) { throw new UnsupportedOperationException(); }
        @Override public void clear() { throw new UnsupportedOperationException(); }
        @Override public void clear(Predicate<? super Node> test) { throw new UnsupportedOperationException(); }
        @Override public void clear(ContextSet contextSet) { throw new UnsupportedOperationException(); }
        @Override public void clear(ContextSet contextSet, Predicate<? super Node> test) { throw new UnsupportedOperationException(); }
    }

    /** The user's cached data: here the permission data reads the nodes as they are. */
    private class UserCachedData implements CachedDataManager {
        private final CachedPermissionData permissionData = new UserPermissionData();

        @Override
        public CachedPermissionData getPermissionData() {
            return permissionData;
        }

        @Override public Container<CachedPermissionData> permissionData() { throw new UnsupportedOperationException(); }
        @Override public Container<CachedMetaData> metaData() { throw new UnsupportedOperationException(); }
        @Override public CachedPermissionData getPermissionData(QueryOptions queryOptions) { throw new UnsupportedOperationException(); }
        @Override public CachedMetaData getMetaData(QueryOptions queryOptions) { throw new UnsupportedOperationException(); }
        @Override public CachedMetaData getMetaData() { throw new UnsupportedOperationException(); }
        @Override public void invalidate() { throw new UnsupportedOperationException(); }
        @Override public void invalidatePermissionCalculators() { throw new UnsupportedOperationException(); }
    }

    /** The answer to a permission query and the node that gave it (null when undefined). */
    private record PermissionResult(Tristate result, Node node) implements Result<Tristate, Node> {
    }

    /** Permission checks: TRUE or FALSE as the user's node with that key says, UNDEFINED without one. */
    private class UserPermissionData implements CachedPermissionData {
        @Override
        public Result<Tristate, Node> queryPermission(String permission) {
            Node node = nodes.get(permission);
            return new PermissionResult(node == null ? Tristate.UNDEFINED : Tristate.of(node.getValue()), node);
        }

        @Override public void invalidateCache() { throw new UnsupportedOperationException(); }
        @Override public Map<String, Boolean> getPermissionMap() { throw new UnsupportedOperationException(); }
        @Override public QueryOptions getQueryOptions() { throw new UnsupportedOperationException(); }
    }
}
