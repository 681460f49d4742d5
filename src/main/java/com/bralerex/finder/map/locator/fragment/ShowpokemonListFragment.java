/*
 * Lists a fixed set of names, each with the drawable of the same resource name, and opens
 * MovepinmapFragment for the tapped name. The title array is both the row data and the source of
 * drawable names, so each entry has to match a drawable resource name exactly. A tap adds
 * MovepinmapFragment into R.id.tabcontent with the raw name under "pokyname" and pushes it on the
 * back stack, while the adapter records the tapped row in currentpos to show its check mark.
 */
package com.bralerex.finder.map.locator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.utils.GetOption;

public class ShowpokemonListFragment extends Fragment {
    RecyclerView rec_pokemon_list;
    Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Lowercase resource names in row order; display text is derived from them at bind time.
     */
    String[] title = {
            "abra", "aerodactyl", "alakazam", "arbok", "arcanine", "articuno", "beedrill", "bellsprout", "blastoise", "bulbasaur", "butterfree", "caterpie", "chansey",
            "charizard", "charmander", "charmeleon", "clefable", "clefairy", "cloyster", "cubone", "dewgong", "diglett", "ditto", "dodrio", "doduo",
            "dragonair", "dragonite", "dratini", "drowzee", "dugtrio", "eevee", "ekans", "electabuzz", "electrode", "exeggcute", "exeggutor",
            "farfetch_d", "fearow", "flareon", "gastly", "gengar", "geodude", "gloom", "golbat", "goldeen", "golduck", "golem", "graveler", "grimer", "growlithe",
            "gyarados", "haunter", "hitmonchan", "hitmonlee", "horsea", "hypno", "ivysaur", "jigglypuff", "jolteon", "jynx", "kabuto", "kadabra",
            "kakuna", "kangaskhan", "kingler", "koffing", "krabby", "lapras", "lickitung", "machamp", "machoke", "machop", "magikarp", "magmar",
            "magnemite", "magneton", "mankey", "marowak", "meowth", "metapod", "mewtwo", "moltres", "mrmime", "muk", "nidoking", "nidoqueen", "nidoran_male",
            "nidoran_female", "nidoran", "nidorina", "nidorino", "ninetales", "oddish", "omanyte", "omastar", "onix", "paras", "parasect", "persian",
            "pidgeot", "pidgeotto", "pidgey", "pikachu", "pinsir", "poliwag", "poliwhirl", "poliwrath", "ponyta", "porygon", "primeape", "psyduck",
            "raichu", "rapidash", "raticate", "rattata", "rhydon", "rhyhorn", "sandshrew", "sandslash", "scyther", "seadra", "seaking", "seel",
            "shellder", "slowbro", "slowpoke", "snorlax", "spearow", "squirtle", "starmie", "staryu", "tangela", "tauros", "tentacool", "tentacruel",
            "vaporeon", "venomoth", "venonat", "venusaur", "victreebel", "vileplume", "voltorb", "vulpix", "wartortle", "weedle", "weepinbell", "weezing",
            "wigglytuff", "zapdos", "zubat"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        View view = inflater.inflate(R.layout.activity_selectpokemon, container, false);
        imageLoader.init(GetOption.getConfig(context));
        rec_pokemon_list = (RecyclerView) view.findViewById(R.id.rec_pokemon_list);
        rec_pokemon_list.setLayoutManager(new LinearLayoutManager(context));
        rec_pokemon_list.setHasFixedSize(true);
        rec_pokemon_list.setAdapter(new MenuAdapter());

        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });


        return view;
    }

    class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Selected row; -1 means nothing has been tapped yet, so no check mark is visible.
         */
        int currentpos = -1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_showpokemon_list, null);
            return (new ViewHolder(view));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                ViewHolder holder_final = (ViewHolder) holder;
                // Capitalises only the first letter, e.g. "nidoran_male" shows as "Nidoran_male";
                // every entry must be non-empty for substring(0, 1).
                holder_final.pokemonname.setText(title[position].substring(0, 1).toUpperCase() + title[position].substring(1).toLowerCase());

                // Both visibilities are set on every bind because row views are recycled;
                // INVISIBLE keeps the mark's space so the layout does not shift.
                if (currentpos == position) {
                    holder_final.img_check.setVisibility(View.VISIBLE);
                } else {
                    holder_final.img_check.setVisibility(View.INVISIBLE);
                }
                String mDrawableName = title[position];
                // getIdentifier returns 0 when no drawable has this name.
                int resID = getResources().getIdentifier(mDrawableName, "drawable", getActivity().getPackageName());

                imageLoader.displayImage("drawable://" + resID, holder_final.pokemonpic_id, GetOption.getOption());

                // Only the name text takes the tap, not the whole row.
                holder_final.pokemonname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();

                        MovepinmapFragment movepinmapFragment = new MovepinmapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("pokyname", title[position]);
                        movepinmapFragment.setArguments(bundle);

                        // add keeps this list beneath the new fragment, and addToBackStack(null)
                        // lets the back action pop it off again.
                        transaction.add(R.id.tabcontent, movepinmapFragment, "MovepinmapFragment");
                        transaction.addToBackStack(null);
                        transaction.commit();
                        // Both the new and the previous row are rebound so the check mark moves;
                        // on the first tap oldpos is -1.
                        int oldpos = currentpos;
                        currentpos = position;
                        notifyItemChanged(position);
                        notifyItemChanged(oldpos);
                    }
                });


            }
        }

        @Override
        public int getItemCount() {
            return title.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView pokemonpic_id, img_check;
            TextView pokemonname;
            View view_click;

            public ViewHolder(View itemView) {
                super(itemView);
                pokemonpic_id = (ImageView) itemView.findViewById(R.id.pokemonpic_id);
                img_check = (ImageView) itemView.findViewById(R.id.img_check);
                pokemonname = (TextView) itemView.findViewById(R.id.pokemonname);
                view_click = itemView;
            }
        }
    }
}
