// Stand-in for the Exposure mod's io.github.mortuusars.exposure.Exposure (plain, for this mod's build and launcher).
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.neoforge.api.event.FrameAddedEvent;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.item.PhotographItem;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Exposure's mod class: registers the photograph item.
 */
@Mod(Exposure.ID)
public class Exposure {
    public static final String ID = "exposure";
    /** How far a photo sees, in blocks. */
    private static final int PHOTO_RANGE = 128;

    public Exposure(IEventBus modEventBus, ModContainer modContainer) {
        Items.ITEMS.register(modEventBus);
    }

    /**
     * Host side: the player takes a photo. The frame gets a new id; the block positions in frame are
     * those along the player's line of sight, up to the first solid block or {@value #PHOTO_RANGE}
     * blocks. FrameAddedEvent is posted with the player as camera holder, then a photograph of the
     * frame goes into the player's inventory. Returns the frame id.
     */
    public static String takePhoto(ServerPlayer player) {
        List<BlockPos> positions = new ArrayList<>();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        for (int distance = 1; distance <= PHOTO_RANGE; distance++) {
            Vec3 point = eye.add(look.scale(distance));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            positions.add(pos);
            if (!player.level().getBlockState(pos).isAir()) {
                break;
            }
        }
        String id = UUID.randomUUID().toString();
        Frame frame = Frame.EMPTY.toMutable().setIdentifier(ExposureIdentifier.id(id)).toImmutable();
        NeoForge.EVENT_BUS.post(new FrameAddedEvent(player, frame, positions));
        ItemStack photograph = new ItemStack(Items.PHOTOGRAPH.get());
        photograph.set(DataComponents.PHOTOGRAPH_FRAME, frame);
        player.getInventory().add(photograph);
        return id;
    }

    /** Exposure's items. */
    public static class Items {
        public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, ID);

        public static final DeferredHolder<Item, PhotographItem> PHOTOGRAPH =
                ITEMS.register("photograph", () -> new PhotographItem(new Item.Properties().stacksTo(1)));
    }

    /** Exposure's item stack components. */
    public static class DataComponents {
        /** The frame a photograph shows. */
        public static final DataComponentType<Frame> PHOTOGRAPH_FRAME = DataComponentType.<Frame>builder().build();
    }
}
