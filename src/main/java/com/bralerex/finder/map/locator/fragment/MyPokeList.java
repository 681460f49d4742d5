/*
 * Shows the entries the current user has posted, fetched from the server, and lets a long press
 * delete one. When the stored "username" preference is empty, a dialog asks for a name, saves it
 * and sends the list request; otherwise the request is sent at once with the saved name.
 * setResponse handles replies by request code, matching the codes given to each WebApiHelper here:
 * Constant.myPoke rebuilds dataArray and attaches a new adapter, Constant.deletepoke drops the row
 * at current_pos. current_pos is the state shared between a row's delete dialog and that reply
 * branch.
 */
package com.bralerex.finder.map.locator.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.container.PokePojo;
import com.bralerex.finder.map.locator.helper.SecurePreferences;
import com.bralerex.finder.map.locator.helper.WebApiHelper;
import com.bralerex.finder.map.locator.utils.Constant;
import com.bralerex.finder.map.locator.utils.GetOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPokeList extends Fragment {

    RecyclerView rec_pokemon_list;
    PokeListAdapter adapter;
    /**
     * Shared loader instance; it is configured in onCreateView before any row is bound, since
     * every row loads its picture through it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Replaced with a new list on each list reply; the adapter reads this field by position, so it
     * is null until the first list reply has been parsed.
     */
    ArrayList<PokePojo> dataArray;
    /**
     * -1 until a delete is confirmed; then holds the adapter position of the row being deleted,
     * read by the deletepoke branch of setResponse.
     */
    int current_pos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mypoke_layout, container, false);

        imageLoader.init(GetOption.getConfig(getActivity()));
        view.findViewById(R.id.id_mypokeback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        // An empty stored name means no name has been saved yet, so the dialog path is taken and
        // its positive button sends the request instead.
        if (SecurePreferences.getStringPreference(getActivity(), "username").equals("")) {
            shownameAlert();
        } else {
            String name = SecurePreferences.getStringPreference(getActivity(), "username");
            WebApiHelper helper = new WebApiHelper(Constant.myPoke, MyPokeList.this, true);
            // With a saved name of "sam" this becomes base_url + "pr_my_pokes.php?udid=" + the
            // device id + "&username=sam".
            String url = Constant.base_url + "pr_my_pokes.php?udid=" + Constant.Android_id + "&username=" + name;
            Log.e("url  :", "" + url);
            helper.callGetApi(url);
        }
        // No adapter is set here; setResponse attaches one once the list reply is parsed.
        rec_pokemon_list = (RecyclerView) view.findViewById(R.id.rec_pokemon_list);
        rec_pokemon_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rec_pokemon_list.setHasFixedSize(true);

        return view;
    }

    /**
     * Builds a dialog around the edittext layout. The stored-name check is repeated, so calling
     * this after a name has been saved shows nothing.
     */
    public void shownameAlert() {
        View vi = LayoutInflater.from(getActivity()).inflate(R.layout.edittext, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(vi);
        alertDialogBuilder.setMessage("Enter your name first time");

        final EditText edt_name = (EditText) vi.findViewById(R.id.edt_text);
        if (SecurePreferences.getStringPreference(getActivity(), "username").equals("")) {
            alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    // Input is trimmed, so whitespace-only text counts as empty: a toast is shown
                    // and nothing is saved or requested.
                    String nm = edt_name.getText().toString().trim();
                    if (nm.isEmpty()) {
                        Toast.makeText(getActivity(), "Please Enter name", Toast.LENGTH_SHORT).show();
                    } else {
                        // Saving before the request means the next onCreateView takes the
                        // direct-request path instead of showing this dialog again.
                        SecurePreferences.savePreferences(getActivity(), "username", nm);
                        WebApiHelper helper = new WebApiHelper(Constant.myPoke, MyPokeList.this, true);
                        helper.callGetApi(Constant.base_url + "pr_my_pokes.php?udid=" + Constant.Android_id + "&username=" + nm);
                        arg0.dismiss();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Dispatches on the request code. A JSONException is only printed; in the list branch
     * dataArray may then hold just the elements parsed before the failing one, with no new adapter
     * attached.
     */
    public void setResponse(int requestnumber, String response) {
        Log.d("response :", response + "");
        try {
            if (requestnumber == Constant.myPoke) {
                JSONObject jsonObject = new JSONObject(response);
                // Each element of "data" must carry all eleven fields read below, since getString
                // throws when any is missing.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                dataArray = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    String id = jsonObject1.getString("id");
                    String user_id = jsonObject1.getString("user_id");
                    String poke_type = jsonObject1.getString("poke_type");
                    String lat = jsonObject1.getString("lat");
                    String lng = jsonObject1.getString("lng");
                    String radar_id = jsonObject1.getString("radar_id");
                    String created_date = jsonObject1.getString("created_date");
                    String updated_date = jsonObject1.getString("updated_date");
                    String username = jsonObject1.getString("username");
                    String u_vote = jsonObject1.getString("u_vote");
                    String d_vote = jsonObject1.getString("d_vote");

                    PokePojo pokePojo = new PokePojo(id, user_id, poke_type, lat, lng, radar_id, created_date, updated_date, username, u_vote, d_vote);
                    dataArray.add(pokePojo);
                }
                // A new adapter per list reply; it reads dataArray directly, so its rows follow
                // the list just built.
                adapter = new PokeListAdapter();
                rec_pokemon_list.setAdapter(adapter);
            } else if (requestnumber == Constant.deletepoke) {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" means the delete succeeded and the row is removed locally, e.g.
                // deleting the third row (current_pos 2) moves every later row up one place. Any
                // other status shows the server's "msg".
                if (jsonObject.optString("status").equals("1")) {
                    dataArray.remove(current_pos);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over dataArray; each row shows poke_type as text and the drawable whose resource
     * name equals poke_type.
     */
    class PokeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.mypokemonlist, null);
            return (new ViewHolder(view));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                final ViewHolder holder_final = (ViewHolder) holder;

                final PokePojo pokePojo = dataArray.get(position);
                holder_final.row_pokemonname.setText(pokePojo.getPoke_type());

                String mDrawableName = pokePojo.getPoke_type();
                int resID = getResources().getIdentifier(mDrawableName, "drawable", getActivity().getPackageName());
                imageLoader.displayImage("drawable://" + resID, holder_final.row_pokemonpic_id);

                // A long press anywhere on the row opens a confirm dialog; the captured pokePojo
                // supplies the id sent to pr_delete_poke.php, and position is kept in current_pos
                // for setResponse.
                holder_final.view_click.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Delete entry")
                                .setMessage("Are you sure you want to delete this entry?")

                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        WebApiHelper helper = new WebApiHelper(Constant.deletepoke, MyPokeList.this, true);
                                        String url = Constant.base_url + "pr_delete_poke.php?id=" + pokePojo.getId();
                                        helper.callGetApi(url);

                                        current_pos = position;

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        // Returning true consumes the long press, so no normal click follows it.
                        return true;
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return dataArray.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView row_pokemonpic_id, img_check;
            TextView row_pokemonname;
            RelativeLayout lin_row;
            View view_click;

            public ViewHolder(View itemView) {
                super(itemView);
                row_pokemonpic_id = (ImageView) itemView.findViewById(R.id.row_pokemonpic_id);
                img_check = (ImageView) itemView.findViewById(R.id.img_check);
                row_pokemonname = (TextView) itemView.findViewById(R.id.row_pokemonname);
                lin_row = (RelativeLayout) itemView.findViewById(R.id.lin_row);
                view_click = itemView;
            }
        }
    }

}
