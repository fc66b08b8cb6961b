/*
 * Assembles the server's project list, which arrives in numbered batches, into one complete page
 * on the client and passes it to the board screen. Client setup installs receive as
 * CommunityNetwork's client receiver. Each batch appends its projects to a shared list. On the
 * last batch, receive builds one Page from that list and either updates an open CommunityScreen or
 * opens a new one if the message asks for it.
 */
package com.raldaro.communityprojects.client;

import com.raldaro.communityprojects.CommunityNetwork;
import com.raldaro.communityprojects.CommunityProjects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = CommunityProjects.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CommunityClient {
    /**
     * Holds the projects from batches received so far. It is emptied when a page completes, when a
     * batch is out of order, or when there is no player.
     */
    private static final List<CommunityNetwork.Card> incoming = new ArrayList<>();
    private static int nextBatch;

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        CommunityNetwork.clientReceiver = CommunityClient::receive;
    }

    private static void receive(CommunityNetwork.State state) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            incoming.clear();
            return;
        }
        // Projects arrive in numbered batches; a missing batch discards what was collected so far.
        if (state.batch() == 0) {
            incoming.clear();
            nextBatch = 0;
        }
        // The post-increment compares before it advances. After batches 0 and 1, nextBatch is 2,
        // so a batch 3 fails the check and clears the list. Every later batch is then off by one
        // until a new batch 0 resets the count.
        if (state.batch() != nextBatch++) {
            incoming.clear();
            return;
        }
        var page = CommunityNetwork.JSON.fromJson(state.json(), CommunityNetwork.Page.class);
        incoming.addAll(page.projects());
        if (!state.last()) return;
        // The operator flag comes from the last page. The collected projects are copied first so
        // that the clear on the next line cannot empty them.
        var complete = new CommunityNetwork.Page(page.operator(), List.copyOf(incoming));
        incoming.clear();
        if (minecraft.screen instanceof CommunityScreen screen) {
            screen.update(complete, state.notice());
        } else if (state.open()) {
            minecraft.setScreen(new CommunityScreen(complete, state.notice()));
        }
    }
}
