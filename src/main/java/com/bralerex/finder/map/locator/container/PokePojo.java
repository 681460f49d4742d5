/*
 * Holds one pin record from the server, with every value kept as a String, including coordinates
 * and vote counts. MapFragmentHome fills it through the empty constructor by setting the public
 * fields directly. The full constructor sets every field except distance, which stays null unless
 * it is assigned directly.
 */
package com.bralerex.finder.map.locator.container;

public class PokePojo {
    public String id, user_id, poke_type, lat, lng, radar_id, created_date, updated_date, distance, username, u_vote, d_vote;

    public PokePojo(String id, String user_id, String poke_type, String lat, String lng, String radar_id, String created_date, String updated_date, String username, String u_vote, String d_vote) {
        this.id = id;
        this.user_id = user_id;
        this.poke_type = poke_type;
        this.lat = lat;
        this.lng = lng;
        this.radar_id = radar_id;
        this.created_date = created_date;
        this.updated_date = updated_date;
        this.username = username;
        this.u_vote = u_vote;
        this.d_vote = d_vote;
    }

    /**
     * Used when parsing a response; any field the parser doesn't set stays null, such as user_id,
     * radar_id and updated_date in MapFragmentHome.
     */
    public PokePojo() {
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getPoke_type() {
        return poke_type;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getRadar_id() {
        return radar_id;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public String getDistance() {
        return distance;
    }

    public String getUsername() {
        return username;
    }

    public String getU_vote() {
        return u_vote;
    }

    public String getD_vote() {
        return d_vote;
    }
}
