/*
 * Keeps the shared offer data and a filtered view of it. setUpcomingData stores the full data.
 * applyFilters copies it to filteredData and then runs one filter per entry in selectedTypes; each
 * filter reads the current filteredData, keeps "banners", narrows "upcomming" and writes back
 * through setFilteredData, which re-stamps two time fields from upcomingData. collectPrices,
 * collectPackageNames and updateTicketCount derive sorted option lists and a maximum ticket count
 * from the source offers. addSelectedType and setRefreshing notify observers.
 */
package com.rentano.android.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferFilterState extends Observable {

    /**
     * Created on first getInstance call. The filter methods read filteredData through this shared
     * instance rather than through this, so they act on the shared state.
     */
    static OfferFilterState instance = null;
    boolean refreshing;
    /**
     * Current narrowed view, with "banners", "upcomming", "current_date_time" and
     * "threshold_time". Each filter replaces this object rather than editing it in place.
     */
    JSONObject filteredData;
    /**
     * Full, unfiltered data that applyFilters and reset start from. It must hold
     * "current_date_time" and "threshold_time", which setFilteredData copies onto every filtered
     * result.
     */
    JSONObject upcomingData;
    /**
     * Inclusive price ranges read by isInTicketRange. Adding or removing a range neither notifies
     * observers nor refilters; the change takes effect on the next applyFilters.
     */
    List<String> ticketRanges = new ArrayList<>();
    List<String> packageNames = new ArrayList<>();
    List<String> prices = new ArrayList<>();
    /**
     * Package names matched by filterBySkills; an offer is kept when one of its games has a listed
     * name. Cleared by reset.
     */
    List<String> installedGames = new ArrayList<>();
    /**
     * Keys applyFilters recognises: "product", "jackpot", "gurantee", "skills", "price" and
     * "players"; any other string is ignored. The list accepts duplicates, and removeSelectedType
     * drops only the first match.
     */
    List<String> selectedTypes = new ArrayList<>();
    int minTickets = 1;
    int ticketCount = 0;    // Largest total_ticket among non-jackpot offers
    /**
     * Inclusive upper bound on total_ticket in filterByPlayers. With the default 0, that filter
     * keeps only offers whose total_ticket is 0 or less.
     */
    int playerLimit = 0;
    /** Offers that collectPrices, collectPackageNames and updateTicketCount scan (set by FilterActivity). */
    JSONObject sourceOffers;


    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * public constructor can still make separate instances.
     */
    public static OfferFilterState getInstance(){
        if(instance == null)
            instance = new OfferFilterState();
        return instance;
    }

    public OfferFilterState(){}

    public int getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public void addTicketRange(String range){
        this.ticketRanges.add(range);
    }

    public void removeTicketRange(String range){
        this.ticketRanges.remove(range);
    }

    /**
     * Unlike the other list mutators here, adding a type notifies observers, with no argument;
     * removing one does not.
     */
    public void addSelectedType(String type){
        this.selectedTypes.add(type);
        setChanged();
        notifyObservers();
    }

    public void removeSelectedType(String type){
        this.selectedTypes.remove(type);
    }

    public void setSourceOffers(JSONObject sourceOffers) {
        this.sourceOffers = sourceOffers;
    }

    /** The offers last set by setSourceOffers, or upcomingData when none were set. */
    JSONObject getSourceOffers() {
        return sourceOffers != null ? sourceOffers : getUpcomingData();
    }

    /**
     * Stores the full data only; filteredData is unchanged until reset or applyFilters runs.
     */
    public void setUpcomingData(JSONObject upcomingData) {
        this.upcomingData = upcomingData;
    }

    public List<String> getTicketRanges() {
        return ticketRanges;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }

    public List<String> getPrices() {
        return prices;
    }

    public List<String> getInstalledGames() {
        return installedGames;
    }

    public List<String> getSelectedTypes() {
        return selectedTypes;
    }

    public void addInstalledGame(String packageName){
        this.installedGames.add(packageName);
    }

    public void removeInstalledGame(String packageName){
        this.installedGames.remove(packageName);
    }

    public void setPlayerLimit(int playerLimit) {
        this.playerLimit = playerLimit;
    }

    public int getPlayerLimit() {
        return playerLimit;
    }

    /**
     * Compares each element's "tid" string with equals and returns on the first match. A null
     * array, or an element without "tid", is caught and logged, and the method then returns false.
     */
    public boolean containsTid(String tid, JSONArray array){
        boolean result = false;
        try{
            if(array.length() != 0)
                for (int i = 0; i < array.length(); i++){
                    if (array.getJSONObject(i).getString("tid").equals(tid))
                        return true;
                }
        }catch (Exception e){e.printStackTrace();}
        return result;
    }

    /**
     * Rebuilds prices from every source offer's "price" string, then removes duplicates and sorts
     * through a TreeSet. Sorting is by string, so ["20","100","20"] becomes ["100","20"]. On a
     * JSON error the new list holds the prices read so far, unsorted.
     */
    public void collectPrices(){
        try{
            prices = new ArrayList<>();
            for (int i = 0; i < getSourceOffers().getJSONArray("upcomming").length(); i++){
                prices.add(getSourceOffers().getJSONArray("upcomming").getJSONObject(i).getString("price"));
            }
            Set<String> set = new TreeSet<>(prices);
            prices.clear();
            prices.addAll(set);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Flattens the package_name of every game in every source offer into one list, sorted as
     * strings and without duplicates. For example, games [b,a] and [a,c] give [a,b,c].
     */
    public void collectPackageNames(){
        try {
            packageNames = new ArrayList<>();
            for (int i = 0; i < getSourceOffers().getJSONArray("upcomming").length(); i++){
                for (int j = 0; j < getSourceOffers().getJSONArray("upcomming").getJSONObject(i).getJSONArray("games").length(); j++)
                    packageNames.add(getSourceOffers().getJSONArray("upcomming").getJSONObject(i).getJSONArray("games").getJSONObject(j).getString("package_name"));
            }
            Set<String> set = new TreeSet<>(packageNames);
            packageNames.clear();
            packageNames.addAll(set);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Raises ticketCount to the largest total_ticket among source offers whose type, lower-cased,
     * is not "t005". It starts from the current count and never lowers it, so setTicketCount(0)
     * must come first to recompute from scratch. Example: starting from 0, offers 50 ("t004"), 200
     * ("T005") and 80 give 80.
     */
    public void updateTicketCount(){
        try {
            for (int i = 0; i < getSourceOffers().getJSONArray("upcomming").length(); i++){
                JSONObject singleGameObject = getSourceOffers().getJSONArray("upcomming").getJSONObject(i);
                if(getTicketCount() < singleGameObject.getInt("total_ticket") && !singleGameObject.getString("type").toLowerCase().equals("t005"))
                    setTicketCount(singleGameObject.getInt("total_ticket"));
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Returns true when price lies inside any range, bounds included. For example, ranges
     * ["0-100","500-1000"] match 100 and 700 but not 300. With no ranges it returns false, so
     * filterByPrice then keeps no offers.
     */
    public boolean isInTicketRange(int price){
        boolean result = false;
        // Each range is stored as "min-max"
        for(int i = 0; i < getTicketRanges().size(); i++){
            String[] splitString = getTicketRanges().get(i).split("-");
            // A part that is not an integer, or a range without "-", throws here. This method does
            // not catch the exception, so it reaches the caller's catch.
            int firstNumber = Integer.valueOf(splitString[0]);
            int secondNumber = Integer.valueOf(splitString[1]);
            if(firstNumber <= price && price <= secondNumber){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Keeps offers whose "guaranteed" int equals 1. Like every filter below, it builds a fresh
     * object holding the same "banners" array and a narrowed "upcomming" array, then stores it via
     * setFilteredData. If filteredData is null or lacks either key, the catch leaves filteredData
     * as it was.
     */
    public void filterGuaranteed(){
        JSONObject previousFilteredData = new JSONObject();
        JSONObject modifiedData = OfferFilterState.getInstance().getFilteredData();
        try{
            previousFilteredData.put("banners", modifiedData.getJSONArray("banners"));
            JSONArray filteredUpcomings = new JSONArray();
            for (int index = 0; index < modifiedData.getJSONArray("upcomming").length(); index++){
                JSONObject tempObject = modifiedData.getJSONArray("upcomming").getJSONObject(index);
                if(tempObject.getInt("guaranteed") == 1)
                    filteredUpcomings.put(tempObject);
            }
            previousFilteredData.put("upcomming", filteredUpcomings);
            setFilteredData(previousFilteredData);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Keeps an offer when at least one of its games has a package_name in installedGames. An offer
     * with several installed games would match once per game, so containsTid on the result array
     * keeps each tid only once. An empty installedGames yields an empty result.
     */
    public void filterBySkills(){
        JSONObject previousFilteredData = new JSONObject();
        JSONObject modifiedData = OfferFilterState.getInstance().getFilteredData();
        try{
            previousFilteredData.put("banners", modifiedData.getJSONArray("banners"));
            JSONArray filteredUpcomings = new JSONArray();
            for (int index = 0; index < modifiedData.getJSONArray("upcomming").length(); index++){
                for(int i = 0; i < modifiedData.getJSONArray("upcomming").getJSONObject(index).getJSONArray("games").length(); i++){
                    if(installedGames.contains(modifiedData.getJSONArray("upcomming").getJSONObject(index).getJSONArray("games").getJSONObject(i).getString("package_name")))
                        if(!containsTid(modifiedData.getJSONArray("upcomming").getJSONObject(index).getString("tid"),filteredUpcomings))
                            filteredUpcomings.put(modifiedData.getJSONArray("upcomming").getJSONObject(index));
                }
            }
            previousFilteredData.put("upcomming", filteredUpcomings);
            setFilteredData(previousFilteredData);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Keeps offers whose type, lower-cased, equals "t004"; hasProduct tests the same code.
     */
    public void filterProduct(){
        JSONObject previousFilteredData = new JSONObject();
        JSONObject modifiedData = OfferFilterState.getInstance().getFilteredData();
        try{
            previousFilteredData.put("banners", modifiedData.getJSONArray("banners"));
            JSONArray filteredUpcomings = new JSONArray();
            for (int index = 0; index < modifiedData.getJSONArray("upcomming").length(); index++){
                JSONObject tempObject = modifiedData.getJSONArray("upcomming").getJSONObject(index);
                if(tempObject.getString("type").toLowerCase().equals("t004"))
                    filteredUpcomings.put(tempObject);
            }
            previousFilteredData.put("upcomming", filteredUpcomings);
            setFilteredData(previousFilteredData);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Same as filterProduct but for type "t005", the code hasJackpot and updateTicketCount also
     * test.
     */
    public void filterJackpot(){
        JSONObject previousFilteredData = new JSONObject();
        JSONObject modifiedData = OfferFilterState.getInstance().getFilteredData();
        try{
            previousFilteredData.put("banners", modifiedData.getJSONArray("banners"));
            JSONArray filteredUpcomings = new JSONArray();
            for (int index = 0; index < modifiedData.getJSONArray("upcomming").length(); index++){
                JSONObject tempObject = modifiedData.getJSONArray("upcomming").getJSONObject(index);
                if(tempObject.getString("type").toLowerCase().equals("t005"))
                    filteredUpcomings.put(tempObject);
            }
            previousFilteredData.put("upcomming", filteredUpcomings);
            setFilteredData(previousFilteredData);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Keeps offers whose int "price" falls in one of ticketRanges. A malformed range ends the
     * whole filter through the catch and leaves filteredData unchanged.
     */
    public void filterByPrice(){
        JSONObject previousFilteredData = new JSONObject();
        JSONObject modifiedData = OfferFilterState.getInstance().getFilteredData();
        try{
            previousFilteredData.put("banners", modifiedData.getJSONArray("banners"));
            JSONArray filteredUpcomings = new JSONArray();
            for (int index = 0; index < modifiedData.getJSONArray("upcomming").length(); index++){
                JSONObject tempObject = modifiedData.getJSONArray("upcomming").getJSONObject(index);
                if(OfferFilterState.getInstance().isInTicketRange(tempObject.getInt("price")))
                    filteredUpcomings.put(tempObject);
            }
            previousFilteredData.put("upcomming", filteredUpcomings);
            setFilteredData(previousFilteredData);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Keeps offers whose total_ticket is at most playerLimit; for example, a limit of 100 keeps
     * 100 and drops 101.
     */
    public void filterByPlayers(){
        JSONObject previousFilteredData = new JSONObject();
        JSONObject modifiedData = OfferFilterState.getInstance().getFilteredData();
        try{
            previousFilteredData.put("banners", modifiedData.getJSONArray("banners"));
            JSONArray filteredUpcomings = new JSONArray();
            for (int index = 0; index < modifiedData.getJSONArray("upcomming").length(); index++){
                JSONObject tempObject = modifiedData.getJSONArray("upcomming").getJSONObject(index);
                if(tempObject.getInt("total_ticket") <= getPlayerLimit())
                    filteredUpcomings.put(tempObject);
            }
            previousFilteredData.put("upcomming", filteredUpcomings);
            setFilteredData(previousFilteredData);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Restores the unfiltered view and clears installed games, ticket ranges and selected types.
     * playerLimit, ticketCount, prices and packageNames keep their values, no observer is
     * notified, and any exception is swallowed without logging.
     */
    public void reset(){
        try {
            setFilteredData(getUpcomingData());
            installedGames.clear();
            ticketRanges.clear();
            selectedTypes.clear();
        }catch (Exception e){}
    }

    /**
     * Rebuilds filteredData from upcomingData, then narrows it once per selected type, in list
     * order. Each filter works on the previous filter's output, so selections combine as an
     * intersection: ["product","price"] leaves only "t004" offers whose price lies in a range.
     * Because it starts from upcomingData each time, removing a type widens the result again.
     */
    public void applyFilters(){
        setFilteredData(getUpcomingData());
        for (int i = 0; i < selectedTypes.size(); i++){
            if(selectedTypes.get(i).equals("product"))
                filterProduct();
            if(selectedTypes.get(i).equals("jackpot"))
                filterJackpot();
            if(selectedTypes.get(i).equals("gurantee")) {
                filterGuaranteed();
            }
            if(selectedTypes.get(i).equals("skills")) {
                filterBySkills();
            }
            if(selectedTypes.get(i).equals("price"))
                filterByPrice();
            if(selectedTypes.get(i).equals("players"))
                filterByPlayers();
        }
    }

    public JSONObject getUpcomingData() {
        return upcomingData;
    }

    /**
     * Keeps the passed object itself, not a copy, and writes upcomingData's two time fields into
     * it. After reset, or applyFilters with no types, filteredData is therefore the same object as
     * upcomingData. If upcomingData is null or lacks a key, the catch keeps the assignment,
     * possibly without the time fields.
     */
    public void setFilteredData(JSONObject filteredData) {
        try {
            this.filteredData = new JSONObject();
            this.filteredData = filteredData;
            this.filteredData.put("current_date_time", getUpcomingData().getString("current_date_time"));
            this.filteredData.put("threshold_time", getUpcomingData().getString("threshold_time"));
        }catch (Exception e){e.printStackTrace();}
    }

    public JSONObject getFilteredData() {
        return filteredData;
    }

    /**
     * Stores the flag and notifies observers with no argument on every call, even when the value
     * is unchanged.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        setChanged();
        notifyObservers();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Checks the unfiltered upcomingData, not filteredData, for any offer whose lower-cased type
     * is "t004", stopping at the first hit. Only JSONException is caught, so calling this before
     * setUpcomingData throws a NullPointerException.
     */
    public boolean hasProduct(){
        boolean result = false;
        try {
            for (int i = 0; i < getUpcomingData().getJSONArray("upcomming").length(); i++){
                if(getUpcomingData().getJSONArray("upcomming").getJSONObject(i).getString("type").toLowerCase().equals("t004")){
                    result = true;break;
                }
            }
        }catch (JSONException e){e.printStackTrace();}

        return result;
    }

    /**
     * Same scan as hasProduct, but for type "t005".
     */
    public boolean hasJackpot(){
        boolean result = false;
        try {
            for (int i = 0; i < getUpcomingData().getJSONArray("upcomming").length(); i++){
                if(getUpcomingData().getJSONArray("upcomming").getJSONObject(i).getString("type").toLowerCase().equals("t005")){
                    result = true;break;
                }
            }
        }catch (JSONException e){e.printStackTrace();}

        return result;
    }

    /**
     * Same scan, for an offer whose "guaranteed" int equals 1, the test filterGuaranteed applies.
     */
    public boolean hasGuaranteed(){
        boolean result = false;
        try {
            for (int i = 0; i < getUpcomingData().getJSONArray("upcomming").length(); i++){
                if(getUpcomingData().getJSONArray("upcomming").getJSONObject(i).getInt("guaranteed") == 1){
                    result = true;break;
                }
            }
        }catch (JSONException e){e.printStackTrace();}

        return result;
    }
}
