/*
 * Draws an extra green text label for each rendered player, injected at the end of class_1007's
 * method_4213 so vanilla's own name drawing runs first. DonutBalTagClient supplies the text and is
 * told which players were drawn. The label is placed at an attachment point, raised 0.5 and drawn
 * in one or two passes depending on method_21751.
 */
package com.valsara.donutbaltag.client.mixin;

import com.valsara.donutbaltag.client.DonutBalTagClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_898;
import net.minecraft.class_9064;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hook into vanilla player name rendering so we can draw a fetched balance
 * label above rendered players.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {

    /**
     * Shadowed renderer field whose method_24197 result supplies the rotation applied to the
     * label.
     */
    @Shadow
    @Final
    protected class_898 field_4676;

    /**
     * Shadowed accessor for the text renderer used both to measure and to draw the label.
     */
    @Shadow
    public abstract class_327 method_3932();

    /**
     * Parameters must match method_4213's signature so the injection can bind to it.
     */
    @Inject(method = "method_4213", at = @At("TAIL"))
    private void donutBalTag$renderBalanceLabel(
        final class_742 abstractClientPlayer,
        final class_2561 text,
        final class_4587 matrixStack,
        final class_4597 vertexConsumerProvider,
        final int light,
        final float tickDelta,
        final CallbackInfo ci
    ) {
        String balanceText = DonutBalTagClient.getBalanceForRenderedPlayer(
            abstractClientPlayer.method_5628(),
            abstractClientPlayer.method_5477()
        );

        // Returning here means players without a balance are never passed to
        // rememberRenderedPlayer.
        if (balanceText == null) {
            return;
        }

        DonutBalTagClient.rememberRenderedPlayer(
            abstractClientPlayer.method_5628(),
            abstractClientPlayer.method_5820()
        );

        class_243 vec3d = abstractClientPlayer.method_56072().method_55675(
            class_9064.field_47745,
            0,
            abstractClientPlayer.method_5705(tickDelta)
        );

        // No attachment point means nothing is drawn; this return also comes before the matrix
        // push, so the stack stays balanced.
        if (vec3d == null) {
            return;
        }

        class_2561 balanceLabel = class_2561.method_43470(balanceText).method_27692(class_124.field_1060);

        // Paired with method_22909 at the end so these transforms affect only this label.
        matrixStack.method_22903();
        matrixStack.method_22904(vec3d.field_1352, vec3d.field_1351 + 0.5D, vec3d.field_1350);
        matrixStack.method_22907(this.field_4676.method_24197());
        // The negative Y scale flips the text axis; at 0.025, a label 40 font units wide spans 1
        // world unit.
        matrixStack.method_22905(0.025F, -0.025F, 0.025F);
        Matrix4f matrix4f = matrixStack.method_23760().method_23761();
        class_315 gameOptions = class_310.method_1551().field_1690;
        // The float becomes the top byte: 0.25 gives 63, so 0x3F000000.
        int backgroundColor = (int) (gameOptions.method_19343(0.25F) * 255.0F) << 24;
        class_327 textRenderer = this.method_3932();
        // Centres the label: a width of 40 gives x = -20.
        float x = -textRenderer.method_27525(balanceLabel) / 2.0F;

        // After scaling this is 0.25 world units along the flipped Y axis, added to the 0.5 raise.
        float y = 10.0F;

        boolean visible = !abstractClientPlayer.method_21751();

        // First pass draws the background; its layer mode depends on visible.
        textRenderer.method_30882(
            balanceLabel,
            x,
            y,
            553648127,
            false,
            matrix4f,
            vertexConsumerProvider,
            visible ? class_327.class_6415.field_33994 : class_327.class_6415.field_33993,
            backgroundColor,
            light
        );
        // Second pass redraws the text with colour -1 and no background, only when visible.
        if (visible) {
            textRenderer.method_30882(
                balanceLabel,
                x,
                y,
                -1,
                false,
                matrix4f,
                vertexConsumerProvider,
                class_327.class_6415.field_33993,
                0,
                light
            );
        }

        matrixStack.method_22909();
    }
}
