/*
 * Exercises the zone species screen, the plant list picker and the plant details popup through a
 * `ZoneScreens` fixture. Each test builds that fixture itself and `tearDown` stops it. In the
 * fixture, `details(n)` opens a zone's details, `open(parent, id)` clicks a view and returns the
 * screen it starts, and `back(parent, child)` returns to the parent. The helpers below open the
 * list, pick a plant by name, tap a tag and read rows from the adapter's items. Saved results are
 * checked on a reloaded zone or on the picker's result intent.
 */
package com.teldevio.home;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.spriteData.PlantType;
import com.teldevio.home.spriteData.PlantSortModel;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.view.SideBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CloudAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zone species, the plant list with its search, letters and tag filter, and the plant details popup. */
@RunWith(RobolectricTestRunner.class)
public class PlantSelectTest {
    private ZoneScreens world;

    @After
    public void tearDown() throws Exception {
        // Null when no test got as far as building the fixture, so there is nothing to stop.
        if (world != null) world.stop();
    }

    @Test
    public void speciesKeepThePrimaryFirstAndOthersAddedAndRemoved() throws Exception {
        world = new ZoneScreens(true);
        // Zone index 2 is the zone used by every test in this class.
        Activity details = world.details(2);
        Activity species = world.open(details, R.id.zone_details_plant_name);

        // One primary species and two others are picked, each through its own trip to the plant
        // list.
        pick(species, R.id.primary_species_add, "Quercus agrifolia");
        pick(species, R.id.zone_other_species_add, "Buxus sempervirens");
        pick(species, R.id.zone_other_species_add, "Agave americana");
        // Tapping the top-right text comes before the row's delete image and then its delete text,
        // which are tapped in that order.
        ZoneScreens.click(species.findViewById(R.id.top_right_text));
        ListView others = species.findViewById(R.id.other_plant_species_list);
        // Row 1 is Agave americana, the second "other" species added; deleting it leaves one row.
        View agave = others.getAdapter().getView(1, null, others);
        ZoneScreens.click(agave.findViewById(R.id.item_plant_delete_image));
        ZoneScreens.click(agave.findViewById(R.id.item_delete_text));
        assertEquals(1, others.getAdapter().getCount());
        // The back press sets the species screen's result, which `back` then delivers to the
        // details screen.
        species.onBackPressed();
        world.back(details, species);

        assertFalse(details.findViewById(R.id.zone_details_plant).isEnabled());
        // Saving finishes the details screen; the zone is then reloaded so the check sees
        // persisted values rather than in-memory ones.
        ZoneScreens.click(details.findViewById(R.id.top_right_text));
        ZoneScreens.await(details::isFinishing);
        Zone saved = world.reloaded(2);
        // The category follows the primary species, which is an oak here.
        assertEquals(PlantType.TREES, saved.plant);
        // The primary comes first, then the remaining other species; Agave is gone, so there are
        // exactly two entries.
        assertEquals(Arrays.asList("Quercus agrifolia", "Buxus sempervirens"),
                Arrays.asList(saved.plant_species[0].botanical_name, saved.plant_species[1].botanical_name));
        assertEquals(2, saved.plant_species.length);
    }

    @Test
    public void plantListSortsIndexesSearchesAndPicks() throws Exception {
        world = new ZoneScreens(true);
        Activity list = plantList();
        ListView plants = list.findViewById(R.id.lv_plants);

        // Rows are sorted by botanical name.
        assertEquals(Arrays.asList("Acer rubrum", "Agave americana", "Buxus sempervirens"), names(plants).subList(0, 3));
        // A letter header shows only on the first row of each initial: Acer shows "A", Agave
        // shares that letter and shows none, and Buxus starts "B".
        assertEquals("A", letter(plants, 0));
        assertEquals("", letter(plants, 1));
        assertEquals("B", letter(plants, 2));
        SideBar bar = list.findViewById(R.id.sidrbar);
        // The bar's inner height is split into 27 equal bands; 'Q' - 'A' is 16, and adding 0.5
        // aims at the centre of the 17th band. With a height of 270 and no padding this gives y =
        // 270 * 16.5 / 27 = 165.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * ('Q' - 'A' + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        ZoneScreens.idle();
        // Touching a letter moves the list selection to the first row with that initial.
        assertEquals(names(plants).indexOf("Quercus agrifolia"), plants.getSelectedItemPosition());
        ((EditText) list.findViewById(R.id.et_search)).setText("OAK");
        // The query "OAK" leaves only Quercus agrifolia, whose botanical name does not contain it,
        // so the search looks beyond that name.
        assertEquals(Arrays.asList("Quercus agrifolia"), names(plants));

        // The row tapped before leaving is returned in the result intent under the plant-name key.
        ZoneScreens.tapRow(plants, 0);
        ZoneScreens.click(list.findViewById(R.id.top_back));
        assertEquals("Quercus agrifolia", shadowOf(list).getResultIntent().getStringExtra(list.getString(R.string.intent_key_plant_name)));
    }

    @Test
    public void filterByTagKeepsPlantsOfEveryChosenSection() throws Exception {
        world = new ZoneScreens(true);
        Activity list = plantList();
        ListView plants = list.findViewById(R.id.lv_plants);

        // The top_add button opens the tag filter screen.
        Activity filter = world.open(list, R.id.top_add);
        tapTag(filter, Plant.PlantTag.TR);
        tapTag(filter, Plant.PlantTag.SH);
        tapTag(filter, Plant.PlantTag.OU);
        ZoneScreens.click(filter.findViewById(R.id.top_right_text));
        world.back(list, filter);

        // A plant is kept if it is in any chosen section, so Acer and Agave drop out and Buxus and
        // Quercus remain.
        assertEquals(Arrays.asList("Buxus sempervirens", "Quercus agrifolia"), names(plants));
        assertTrue(list.findViewById(R.id.selected_tags_text).isShown());
    }

    @Test
    public void plantPhotoOpensItsDetails() throws Exception {
        world = new ZoneScreens(true);
        Activity list = plantList();
        ListView plants = list.findViewById(R.id.lv_plants);

        View row = plants.getAdapter().getView(0, null, plants);
        // Only an ACTION_UP is sent, and it alone opens the popup.
        row.findViewById(R.id.plant_photo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        View popup = ZoneScreens.dialogView();
        // The description arrives after the popup opens, so the test waits for its text before
        // checking the names.
        ZoneScreens.await(() -> ZoneScreens.find(popup, "A deciduous shade tree with red autumn leaves.") != null);

        assertTrue(ZoneScreens.find(popup, "Red Maple").isShown());
        assertTrue(ZoneScreens.find(popup, "Acer rubrum").isShown());
    }

    @Test
    public void afterASearchAndAnEmptyTagFilterThePickIsTheRowShown() throws Exception {
        world = new ZoneScreens(true);
        Activity list = plantList();
        ListView plants = list.findViewById(R.id.lv_plants);
        ((EditText) list.findViewById(R.id.et_search)).setText("gras");

        Activity filter = world.open(list, R.id.top_add);
        // Cancel and then confirm applies an empty tag filter on top of the "gras" search.
        ZoneScreens.click(filter.findViewById(R.id.top_cancel_text));
        ZoneScreens.click(filter.findViewById(R.id.top_right_text));
        world.back(list, filter);
        // The first row shown is captured after filtering, so the pick is compared with what the
        // user saw rather than with a position in the full list.
        String shown = names(plants).get(0);
        ZoneScreens.tapRow(plants, 0);
        ZoneScreens.click(list.findViewById(R.id.top_back));

        assertEquals(shown, shadowOf(list).getResultIntent().getStringExtra(list.getString(R.string.intent_key_plant_name)));
    }

    @Test
    public void settingsPlantDataIsBrowseOnly() throws Exception {
        // Built with false, then opened from settings, where the same list only browses plants.
        world = new ZoneScreens(false);
        Activity list = world.open(world.settings(), R.id.setting_plant_data);
        ListView plants = list.findViewById(R.id.lv_plants);
        ZoneScreens.await(() -> plants.getAdapter().getCount() > 0);

        ZoneScreens.tapRow(plants, 1);
        ZoneScreens.click(list.findViewById(R.id.top_back));

        // In this mode a tapped row is neither checked nor returned, so the screen sets no result.
        assertFalse(plants.isItemChecked(1));
        assertNull(shadowOf(list).getResultIntent());
    }

    @Test
    public void plantPhotosComeFromTheCloud() throws Exception {
        world = new ZoneScreens(true);
        // A 40 x 30 JPEG is uploaded as zone 2's photo so that the cloud holds a real image path.
        String jpeg = ZoneScreens.jpeg(40, 30);
        ZoneScreens.call(o -> WebAPI.updatePhoto(jpeg, world.zoneIds[2], o::ok, o::fail));
        // The path the cloud stored for the zone is reused as the photo of both plant species.
        String photo = Zone.get(world.zoneIds[2]).photo;
        // JSON template for one species: %d takes the id and %s the botanical name, and every
        // species shares the same photo.
        String plant = "{\"id\":%d,\"botanical_name\":\"%s\",\"category\":\"TREES\",\"tag\":[\"TR\"],\"photo\":\"" + photo + "\"}";
        CloudAdmin.setZone(world.cloud, world.zoneIds[2], "{\"plant\":\"TREES\",\"plant_species\":["
                + String.format(plant, 1, "Acer rubrum") + "," + String.format(plant, 2, "Quercus agrifolia") + "]}");

        Activity species = world.open(world.details(2), R.id.zone_details_plant_name);
        ImageView primary = species.findViewById(R.id.primary_plant_image);
        ListView others = species.findViewById(R.id.other_plant_species_list);
        // The popup is opened from the photo of the first "other" species.
        ImageView other = others.getAdapter().getView(0, null, others).findViewById(R.id.plant_photo);
        other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ImageView popup = ZoneScreens.dialogView().findViewById(R.id.prompt_image);
        Activity list = world.open(species, R.id.primary_species_content);
        ListView plants = list.findViewById(R.id.lv_plants);
        ZoneScreens.await(() -> plants.getAdapter().getCount() > 0);
        // Building row 0's view starts its image load.
        plants.getAdapter().getView(0, null, plants);
        // The row's image URL is the domain plus "/" plus the item's photo path, and that URL is
        // the disk cache key checked below.
        String rowPhoto = SpriteConfig.domain + "/" + ((PlantSortModel) plants.getAdapter().getItem(0)).photo;

        // The test passes only once the primary image, the other-species image, the popup image
        // and the list row's cached photo have all loaded.
        ZoneScreens.await(() -> ZoneScreens.loaded(primary) && ZoneScreens.loaded(other) && ZoneScreens.loaded(popup)
                && ImageLoader.getInstance().getDiskCache().get(rowPhoto) != null);
    }

    /** Opens the plant list as the user does to pick a zone's primary species. */
    private Activity plantList() throws Exception {
        // The list is opened from the primary species button of zone 2, then the test waits for
        // rows.
        Activity species = world.open(world.details(2), R.id.zone_details_plant_name);
        Activity list = world.open(species, R.id.primary_species_add);
        ListView plants = list.findViewById(R.id.lv_plants);
        ZoneScreens.await(() -> plants.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Opens the list from the given button, taps the row with the given botanical name and goes
     * back, delivering the pick to the species screen.
     */
    private void pick(Activity species, int button, String botanical) {
        Activity list = world.open(species, button);
        ListView plants = list.findViewById(R.id.lv_plants);
        try {
            ZoneScreens.await(() -> plants.getAdapter().getCount() > 0);
        } catch (InterruptedException e) {
            // The wait throws a checked InterruptedException; wrapping it lets callers of pick
            // avoid a throws clause.
            throw new AssertionError(e);
        }
        ZoneScreens.tapRow(plants, names(plants).indexOf(botanical));
        ZoneScreens.click(list.findViewById(R.id.top_back));
        world.back(species, list);
    }

    /**
     * Tags are enum constants, so identity comparison matches the adapter item; an AssertionError
     * is thrown when the tag is not listed.
     */
    private static void tapTag(Activity filter, Plant.PlantTag tag) {
        ListView tags = filter.findViewById(R.id.list_view);
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if (tags.getAdapter().getItem(i) == tag) {
                ZoneScreens.tapRow(tags, i);
                return;
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    /**
     * Reads the adapter's items rather than visible views, so rows scrolled out of view are
     * included.
     */
    private static List<String> names(ListView plants) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < plants.getAdapter().getCount(); i++) {
            names.add(((PlantSortModel) plants.getAdapter().getItem(i)).botanical_name);
        }
        return names;
    }

    private static String letter(ListView plants, int position) {
        TextView catalog = plants.getAdapter().getView(position, null, plants).findViewById(R.id.catalog);
        // A hidden header reads as "", which lets rows without a header be asserted directly.
        return catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : "";
    }
}
