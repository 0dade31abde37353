// Stand-in for the LuckPerms plugin's permission node (me.lucko.luckperms.common.node.types.Permission), for this mod's launcher.
package me.lucko.luckperms.common.api;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAmount;
import java.util.Collection;
import java.util.Optional;
import java.util.OptionalInt;

import net.luckperms.api.context.ContextSet;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeEqualityPredicate;
import net.luckperms.api.node.metadata.NodeMetadataKey;
import net.luckperms.api.node.types.PermissionNode;

/**
 * A permission node: a key set to true or false, in the global context, without expiry. Only the
 * members the mod and the {@code /lp} command reach are implemented.
 */
public record ApiPermissionNode(String key, boolean value) implements PermissionNode {

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean getValue() {
        return value;
    }

    @Override
    public String getPermission() {
        return key;
    }

    /**
     * Each member from here to toBuilder throws UnsupportedOperationException in this stub, where
     * the LuckPerms node answers it; for example, isWildcard is true there for a key such as a.*
     * and hasExpiry is false for a node without expiry.
     */
    @Override public boolean isWildcard() { throw new UnsupportedOperationException(); }
    @Override public OptionalInt getWildcardLevel() { throw new UnsupportedOperationException(); }
    @Override public Collection<String> resolveShorthand() { throw new UnsupportedOperationException(); }
    @Override public boolean hasExpiry() { throw new UnsupportedOperationException(); }
    @Override public Instant getExpiry() { throw new UnsupportedOperationException(); }
    @Override public boolean hasExpired() { throw new UnsupportedOperationException(); }
    @Override public Duration getExpiryDuration() { throw new UnsupportedOperationException(); }
    @Override public ImmutableContextSet getContexts() { throw new UnsupportedOperationException(); }
    @Override public <T> Optional<T> getMetadata(NodeMetadataKey<T> key) { throw new UnsupportedOperationException(); }
    @Override public boolean equals(Node other, NodeEqualityPredicate predicate) { throw new UnsupportedOperationException(); }
    @Override public PermissionNode.Builder toBuilder() { throw new UnsupportedOperationException(); }

    /** Builds the node of {@code Node.builder(key)}: the key set to true. */
    public static class Builder implements PermissionNode.Builder {
        private final String key;

        public Builder(String key) {
            this.key = key;
        }

        @Override
        public PermissionNode build() {
            // Every build gives the value true, because value(boolean) throws here, unlike
            // LuckPerms; the constructor is the only way to a false node.
            return new ApiPermissionNode(key, true);
        }

        @Override public PermissionNode.Builder permission(String permission) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder value(boolean value) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder negated(boolean negated) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder expiry(long expiryEpochSeconds) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder expiry(TemporalAccessor expiry) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder expiry(TemporalAmount duration) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder clearExpiry() { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder context(ContextSet contextSet) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder withContext(String key, String value) { throw new UnsupportedOperationException(); }
        @Override public PermissionNode.Builder withContext(ContextSet contextSet) { throw new UnsupportedOperationException(); }
        @Override public <T> PermissionNode.Builder withMetadata(NodeMetadataKey<T> key, T metadata) { throw new UnsupportedOperationException(); }
    }
}
