// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockBehaviour (plain, for this mod's build and launcher).
package net.minecraft.world.level.block.state;

import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;

/**
 * What a block does, with the overridable hooks the game calls through its {@link BlockState}.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final float explosionResistance;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.explosionResistance = properties.explosionResistance;
        this.hasCollision = properties.hasCollision;
    }

    /** A codec that makes the block from its properties. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        // The factory is ignored here; the game's codec uses it to build the block from its
        // properties.
        return new MapCodec<>();
    }

    /** Using the block with an item in hand; by default hands on to {@link #useWithoutItem}. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Using the block with an empty hand (or after the item passed). */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** Called after the block was set in the level. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** Called when the block is replaced; removes its block entity unless the block stays the same. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** How a block is built: hardness, blast resistance, collision. */
    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        /** Lets light and neighbouring faces show through. */
        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        /** Lets a placed block take this one's place. */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        /** Marks the block as air (no block there). */
        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
