// Stand-in for the LuckPerms plugin's user manager (me.lucko.luckperms.common.api.implementation.ApiUserManager), for this mod's launcher.
package me.lucko.luckperms.common.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.model.PlayerSaveResult;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.HeldNode;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.matcher.NodeMatcher;

/**
 * The users LuckPerms knows, kept in one JSON file ({uuid: {name, permissions: {node: value}}}): read
 * when the plugin starts, written by {@link #saveUser}. Only the members the mod and the
 * {@code /lp} command reach are implemented.
 */
public class ApiUserManager implements UserManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    private final Map<UUID, ApiUser> users = new ConcurrentHashMap<>();

    public ApiUserManager(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try {
                JsonObject root = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    JsonObject json = entry.getValue().getAsJsonObject();
                    ApiUser user = new ApiUser(UUID.fromString(entry.getKey()),
                            json.has("name") ? json.get("name").getAsString() : null);
                    for (Map.Entry<String, JsonElement> node : json.getAsJsonObject("permissions").entrySet()) {
                        user.nodes.put(node.getKey(), new ApiPermissionNode(node.getKey(), node.getValue().getAsBoolean()));
                    }
                    users.put(user.getUniqueId(), user);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The user, made when first seen; a given username is remembered. */
    @Override
    public CompletableFuture<User> loadUser(UUID uniqueId, String username) {
        // The future is already complete here, where LuckPerms loads the user from its storage and
        // may complete later. An unknown UUID gets a fresh user with no nodes, which is kept in
        // memory only and reaches the file on the next saveUser.
        ApiUser user = users.computeIfAbsent(uniqueId, id -> new ApiUser(id, username));
        if (username != null) {
            user.setUsername(username);
        }
        return CompletableFuture.completedFuture(user);
    }

    @Override
    public User getUser(UUID uniqueId) {
        return users.get(uniqueId);
    }

    @Override
    public User getUser(String username) {
        // Searches every user read from the file or loaded since, online or not, ignoring case;
        // LuckPerms' getUser(String) finds only users currently loaded.
        for (ApiUser user : users.values()) {
            if (username.equalsIgnoreCase(user.getUsername())) {
                return user;
            }
        }
        return null;
    }

    /** Writes every user to the storage file. */
    @Override
    public synchronized CompletableFuture<Void> saveUser(User user) {
        // The user argument is ignored and all known users are written, where LuckPerms saves the
        // given user only.
        JsonObject root = new JsonObject();
        for (ApiUser each : users.values()) {
            JsonObject json = new JsonObject();
            json.addProperty("name", each.getUsername());
            JsonObject permissions = new JsonObject();
            each.nodes.values().forEach(node -> permissions.addProperty(node.getKey(), node.getValue()));
            json.add("permissions", permissions);
            root.add(each.getUniqueId().toString(), json);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override public CompletableFuture<UUID> lookupUniqueId(String username) { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<String> lookupUsername(UUID uniqueId) { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<PlayerSaveResult> savePlayerData(UUID uniqueId, String username) { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<Void> deletePlayerData(UUID uniqueId) { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<Set<UUID>> getUniqueUsers() { throw new UnsupportedOperationException(); }
    @Override public <T extends Node> CompletableFuture<Map<UUID, Collection<T>>> searchAll(NodeMatcher<? extends T> matcher) { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<List<HeldNode<UUID>>> getWithPermission(String permission) { throw new UnsupportedOperationException(); }
    @Override public Set<User> getLoadedUsers() { throw new UnsupportedOperationException(); }
    @Override public boolean isLoaded(UUID uniqueId) { throw new UnsupportedOperationException(); }
    @Override public void cleanupUser(User user) { throw new UnsupportedOperationException(); }
}
