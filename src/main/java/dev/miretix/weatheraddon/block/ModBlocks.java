/*
 * Declares deferred registers for blocks, block entity types, items and a creative tab under one
 * namespace, plus a holder for each entry. The registers are hooked to the mod event bus by
 * register, and the holders resolve only after the registry events fire. Block entity types and
 * block items call get on block holders inside their suppliers, which works because those
 * suppliers run during registration and blocks are registered before items and block entity types.
 * The tab uses the damage assessment toolkit as its icon and lists five items in a fixed order.
 */
package dev.miretix.weatheraddon.block;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.item.DamageAssessmentToolkitItem;
import dev.miretix.weatheraddon.item.EASReceiverItem;
import dev.miretix.weatheraddon.item.QuillPenItem;
import dev.miretix.weatheraddon.item.RadarConfiguratorItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for WXMC warning system blocks and items
 */
public class ModBlocks {
    /**
     * Every register uses the same literal namespace, matching MODID in the main class, so an
     * entry named wall_radar gets the id wxmcweatheraddon:wall_radar.
     */
    public static final DeferredRegister<Block> BLOCKS = 
        DeferredRegister.create(Registries.BLOCK, "wxmcweatheraddon");
    
    /**
     * Entries here are filled by suppliers that look up their blocks, so a block must be resolved
     * before its block entity type can be built.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = 
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "wxmcweatheraddon");
    
    /**
     * Both a block item and the configurator tool are named here; an item id may equal a block id,
     * as with wall_radar, because each registry keeps its own ids.
     */
    public static final DeferredRegister<Item> ITEMS = 
        DeferredRegister.create(Registries.ITEM, "wxmcweatheraddon");

    /**
     * Holds only the single tab below; the separate WXMC_TAB_KEY names the same id,
     * wxmcweatheraddon:wxmc_tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "wxmcweatheraddon");

    // Radar Overlay Block
    public static final DeferredHolder<Block, RadarOverlayBlock> RADAR_OVERLAY = 
        BLOCKS.register("radar_overlay", RadarOverlayBlock::new);
    
    // Wall Radar Block
    public static final DeferredHolder<Block, WallRadarBlock> WALL_RADAR = 
        BLOCKS.register("wall_radar", () -> new WallRadarBlock());
    
    // Block Entities
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarOverlayBlockEntity>> RADAR_OVERLAY_BE = 
        BLOCK_ENTITIES.register("radar_overlay", () -> 
            BlockEntityType.Builder.of(RadarOverlayBlockEntity::new, RADAR_OVERLAY.get()).build(null));
    
    /**
     * The builder ties this type to the wall radar block only; build(null) passes no data fixer
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WallRadarBlockEntity>> WALL_RADAR_BE = 
        BLOCK_ENTITIES.register("wall_radar", () -> 
            BlockEntityType.Builder.of(WallRadarBlockEntity::new, WALL_RADAR.get()).build(null));
    
    // Block Items
    public static final DeferredHolder<Item, BlockItem> WALL_RADAR_ITEM = 
        ITEMS.register("wall_radar", () -> new BlockItem(WALL_RADAR.get(), new Item.Properties()));
    
    // Radar Configurator Tool
    public static final DeferredHolder<Item, RadarConfiguratorItem> RADAR_CONFIGURATOR = 
        ITEMS.register("radar_configurator", () -> new RadarConfiguratorItem(new Item.Properties().stacksTo(1)));

    // EAS Receiver
    public static final DeferredHolder<Item, EASReceiverItem> EAS_RECEIVER = 
        ITEMS.register("eas_receiver", () -> new EASReceiverItem(new Item.Properties().stacksTo(1)));

    // Damage Assessment Toolkit
    public static final DeferredHolder<Item, DamageAssessmentToolkitItem> DAMAGE_ASSESSMENT_TOOLKIT = 
        ITEMS.register("damage_assessment_toolkit", () -> new DamageAssessmentToolkitItem(new Item.Properties().stacksTo(1)));

    // Quill & Pen
    public static final DeferredHolder<Item, QuillPenItem> QUILL_PEN = 
        ITEMS.register("quill_pen", () -> new QuillPenItem(new Item.Properties()));

    // Create WXMC Tab Key and registration
    public static final ResourceKey<CreativeModeTab> WXMC_TAB_KEY = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "wxmc_tab"));

    /**
     * The icon and the display list are lambdas, so they read the item holders when the tab is
     * shown, not when this field is set.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WXMC_TAB = CREATIVE_MODE_TABS.register("wxmc_tab", () ->
        CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.wxmcweatheraddon.wxmc_tab"))
            .icon(() -> new ItemStack(DAMAGE_ASSESSMENT_TOOLKIT.get()))
            .displayItems((parameters, output) -> {
                // The order of these accept calls is the order of the items in the tab.
                output.accept(DAMAGE_ASSESSMENT_TOOLKIT.get());
                output.accept(QUILL_PEN.get());
                output.accept(EAS_RECEIVER.get());
                output.accept(WALL_RADAR_ITEM.get());
                output.accept(RADAR_CONFIGURATOR.get());
            })
            .build()
    );

    /**
     * The main class calls this from its constructor; each call subscribes one register to its own
     * registry event, so they can run in any order but must run before registration starts.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        WXMCWeatherAddon.LOGGER.info("Warning system blocks registered");
    }
}
