package com.telvador.injection.jobs;

import static com.telvador.injection.GameDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvador.injection.MainMenuScreen;
import org.junit.Test;

public class MenuJobsTest {

    /** M1: the desktop start loads the resources and shows the main menu with its buttons. */
    @Test
    public void launchShowsTheMainMenu() throws Exception {
        start();
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
        frames(3);
        for (String name : new String[] {"new_game", "logs", "rankings", "settings"})
            assertTrue(name, this.<Actor>visible(name));
        assertFalse("no save, no Load Game", this.<Actor>visible("load_game"));
        assertNull("no endless hero, no endless button", actor("new_endless"));
    }

    private <T extends Actor> boolean visible(String name) throws Exception {
        return onRender(() -> stage().getRoot().findActor(name).isVisible());
    }
}
