/*
 * Holds the raw JSON text of an ICE search response and turns it into a tree of objects on demand.
 * deserialize registers EnvelopeDeserializer with Gson, which reads the envelope, Cell,
 * ExpansionData and Transaction, handing each result to getResult and each expanded query to
 * processQuery. getResult turns every DocFld entry into a DocFld object through
 * setResultDocFldElements and copies known ids into typed Result fields, with text values cleaned
 * by stripHtml. Parcelling writes only the JSON string for a response and the named fields for
 * Result and DocFld. The nested classes are inner classes, so each instance belongs to an
 * IceResponse.
 */
package com.fennenex.sdk.ice;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Represents the data received from ICE and the logic that parses that data.
 */
public class IceResponse implements Parcelable 
{
    public static final String ACTION_EMPTY_TEXT = "com.vsw.sdk.ActionEmptyText";

    /**
     * Android reads this public static field by name to rebuild a response from the JSON string
     * written by writeToParcel.
     */
    public static final Parcelable.Creator<IceResponse> CREATOR = new IceResponseCreator();

    /**
     * Raw JSON text is the only state a response carries or parcels, so parsed objects are rebuilt
     * by each deserialize call.
     */
    public final String mJsonResponse;
    
    /**
     * Reads the single string written by writeToParcel, so both sides must stay in step.
     */
    public IceResponse(Parcel in)
    {
        mJsonResponse = in.readString();
    }
    
    public IceResponse(String jsonResponse) 
    {
        mJsonResponse = jsonResponse;
    }
    
    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     * 
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() 
    {
        return 0;
    }

    private static final String TAG = "IceResponse";
    
    /**
     * It is inner (non-static) so it can call this response's getResult and processQuery, and so
     * the Result and DocFld objects it creates are bound to this response.
     */
    private class EnvelopeDeserializer implements JsonDeserializer<EnvelopeData>
    {
        /**
         * The JSON text is the envelope: {"@version", "Cell": {..., "Result": [...], "ExpandedQuery"},
         * "ExpansionData": {"ExpandedQuery", "AltQuery", "FacetRefs"}, "Transaction"}. The annotated
         * members are read through the context; the results and queries through the parsers below.
         */
        @Override
        public EnvelopeData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject envelopeObject = json.getAsJsonObject();
            EnvelopeData envelope = new EnvelopeData();
            JsonElement versionElement = envelopeObject.get("@version");
            // A missing or JSON-null @version leaves 0.0, so callers cannot tell it from an
            // explicit 0.
            envelope.version = (versionElement != null && !versionElement.isJsonNull()) ? versionElement.getAsDouble() : 0.0;

            JsonElement cellElement = envelopeObject.get("Cell");
            // Without a Cell key the envelope's cell stays null.
            if (cellElement != null && !cellElement.isJsonNull())
            {
                JsonObject cellObject = cellElement.getAsJsonObject();
                // Gson fills only the annotated attributes here; results and expandedQuery are
                // then set by hand below.
                envelope.cell = context.deserialize(cellObject, Cell.class);
                // The list starts empty, so a cell without any Result gets an empty list rather
                // than null.
                envelope.cell.results = new ArrayList<Result>();
                // "Result" may come as a single object or as an array, like "DocFld".
                JsonElement resultElement = cellObject.get("Result");
                if (resultElement != null && resultElement.isJsonArray())
                {
                    for (JsonElement element : resultElement.getAsJsonArray())
                    {
                        envelope.cell.results.add(getResult(element));
                    }
                }
                else if (resultElement != null && !resultElement.isJsonNull())
                {
                    envelope.cell.results.add(getResult(resultElement));
                }
                // Expanded queries may appear both in the cell and in ExpansionData, and each is
                // parsed separately into its own object.
                envelope.cell.expandedQuery = getExpandedQuery(cellObject.get("ExpandedQuery"));
            }

            JsonElement expansionElement = envelopeObject.get("ExpansionData");
            if (expansionElement != null && !expansionElement.isJsonNull())
            {
                JsonObject expansionObject = expansionElement.getAsJsonObject();
                envelope.expansionData = new ExpansionData();
                envelope.expansionData.expandedQuery = getExpandedQuery(expansionObject.get("ExpandedQuery"));
                // AltQuery and FacetRefs carry no fields, so only whether they are present is recorded.
                envelope.expansionData.altQuery = expansionObject.has("AltQuery") ? new AltQuery() : null;
                envelope.expansionData.facetRefs = expansionObject.has("FacetRefs") ? new FacetRefs() : null;
            }

            // Transaction is the only part read entirely by Gson, through its TransId annotation.
            envelope.transaction = context.deserialize(envelopeObject.get("Transaction"), Transaction.class);
            return envelope;
        }

        /**
         * Returns null when the key is missing or JSON null; otherwise returns a new ExpandedQuery
         * that processQuery fills from the same object.
         */
        private ExpandedQuery getExpandedQuery(JsonElement element)
        {
            if (element == null || element.isJsonNull())
            {
                return null;
            }
            JsonObject expandedQueryObject = element.getAsJsonObject();
            ExpandedQuery expandedQuery = new ExpandedQuery();
            processQuery(expandedQuery, expandedQueryObject.get("Query"), expandedQueryObject);
            return expandedQuery;
        }
    }
    
    /**
     * Top of the parsed tree; cell and expansionData stay null when their keys are absent from the
     * envelope.
     */
    public final class EnvelopeData
    {
        @SerializedName("@version")
        public double version;
        public Cell cell;
        public ExpansionData expansionData;
        public Transaction transaction;
    }

    /**
     * Attribute names start with @ as in the source JSON; results keeps the order of the Result
     * entries.
     */
    public final class Cell
    {
        @SerializedName("Name")
        public String name;
        @SerializedName("@nhits")
        public int nhits;
        @SerializedName("@docstart")
        public int docstart;
        @SerializedName("@ndocs")
        public int ndocs;
        @SerializedName("@id")
        public String id;
        @SerializedName("@number")
        public int number;
        public ArrayList<Result> results;
        public ExpandedQuery expandedQuery;
    }

    public final class Result implements Parcelable
    {
        @SerializedName("ResultTitle")
        public String resultTitle;
        @SerializedName("Summary")
        public String summary;
        public int rank;
        public ArrayList<DocFld> docFlds;
        public ArrayList<String> openHours;
        public String expertName;
        public String city;
        public String businessName;
        public String address;
        public String primaryCategory;
        public ArrayList<String> categories;
        public float rating;
        public int ratingCount;
        public String openStatus;
        public double latitude;
        public double longitude;
        public double distance;
        public String phone;
        public String sourceUrl;

        public Result()
        {
        }
        
        @Override
        public int describeContents() 
        {
            return 0;
        }

        /**
         * A simple rule is: *All* class members that implement Parcelable must be written in the writeToParcel()
         * and re-created in the constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) 
        {
            // The order here must match the Parcel constructor exactly, because a parcel holds
            // values without names. docFlds is not written, so a result read back from a parcel
            // has docFlds null.
            dest.writeString(resultTitle);
            dest.writeString(summary);
            dest.writeString(sourceUrl);
            dest.writeInt(rank);
            dest.writeString(businessName);
            dest.writeStringList(categories);
            dest.writeDouble(distance);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeStringList(openHours);
            dest.writeString(openStatus);
            dest.writeString(phone);
            dest.writeString(primaryCategory);
            dest.writeFloat(rating);
            dest.writeInt(ratingCount);
            dest.writeString(address);
            dest.writeString(city);
            dest.writeString(expertName);
        }
        
        /**
         * Reads in the same order as writeToParcel; each list comes back as a new ArrayList, or
         * null if null was written.
         */
        public Result(Parcel in)
        {
            resultTitle = in.readString();
            summary = in.readString();
            sourceUrl = in.readString();
            rank = in.readInt();
            businessName = in.readString();
            categories = in.createStringArrayList();
            distance = in.readDouble();
            latitude = in.readDouble();
            longitude = in.readDouble();
            openHours = in.createStringArrayList();
            openStatus = in.readString();
            phone = in.readString();
            primaryCategory = in.readString();
            rating = in.readFloat();
            ratingCount = in.readInt();
            address = in.readString();
            city = in.readString();
            expertName = in.readString();
        }

        // The response this result belongs to
        IceResponse outerResponse()
        {
            // ResultCreator uses this to build new results inside the same response.
            return IceResponse.this;
        }
        
        /**
         * Android reads the creator from a public static field; as an inner class can only be built
         * through an outer IceResponse instance, unparcelled results belong to an empty response.
         */
        public static final Parcelable.Creator<Result> CREATOR = new ResultCreator(new IceResponse((String) null).new Result());
    }
    
    /**
     * One named field of a result, holding its id, name and text, each passed through stripHtml
     * when parsed.
     */
    public final class DocFld implements Parcelable
    {
        @Override
        public int describeContents()
        {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) 
        {
            // Must match the read order in the Parcel constructor.
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(text);
        }

        public DocFld()
        {
        }
        
        public DocFld(Parcel in)
        {
            id = in.readString();
            name = in.readString();
            text = in.readString();
        }

        // The response this field belongs to
        IceResponse outerResponse()
        {
            return IceResponse.this;
        }

        @SerializedName("@id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("#text")
        public String text;

        /**
         * Static as Android reads it; unparcelled fields belong to an empty response, like results.
         */
        public static final Parcelable.Creator<DocFld> CREATOR = new DocFldCreator(new IceResponse((String) null).new DocFld());
    }

    public final class Transaction
    {
        @SerializedName("TransId")
        public String transactionId;
    }

    /**
     * altQuery and facetRefs are non-null only when their key is present in ExpansionData.
     */
    public final class ExpansionData
    {
        public ExpandedQuery expandedQuery;
        public AltQuery altQuery;
        public FacetRefs facetRefs;
    }

    /**
     * query, parts and location are null when their keys are missing; language holds the
     * KRLanguage value as a plain string.
     */
    public final class ExpandedQuery
    {
        public Query query;
        public Parts parts;
        public Location location;
        @SerializedName("KRLanguage")
        public String language;
    }

    public final class Query
    {
        @SerializedName("@desc")
        public String desc;
        @SerializedName("@type")
        public String type;
        @SerializedName("#text")
        public String text;
    }

    /**
     * Parts and Location carry no fields; a non-null instance only records that the entry was
     * present.
     */
    public final class Parts
    {
        
    }

    public final class Location
    {
        
    }

    public final class AltQuery
    {
        
    }

    public final class FacetRefs
    {
        
    }

    public final class KRLanguage
    {
        
    }

    /**
     * Only the JSON text is written, so the receiving side rebuilds the parsed objects by calling
     * deserialize.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
        dest.writeString(mJsonResponse);
    }
    
    /**
     * Builds a fresh Gson with the envelope deserializer on each call, so the whole string is
     * parsed again every time and a new, unshared tree is returned. Gson hands the root object to
     * EnvelopeDeserializer, which does all the work.
     */
    public final EnvelopeData deserialize()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(EnvelopeData.class, new EnvelopeDeserializer());
        return builder.create().fromJson(mJsonResponse, EnvelopeData.class); 
    }

    /**
     * Returns null for null. A string counts as HTML only if it contains a '<', then at least one
     * non-'>' character, then a '>'. Html.fromHtml then drops the tags and decodes entities, so
     * "<b>Joe</b> &amp; Co" becomes "Joe & Co"; other strings are returned as they are.
     */
    private String stripHtml(String source)
    {
        Spanned span = null;

        // validate html tags. Only if the string contains html tags it will be converted to a Spanned
        if (source != null && source.matches(".*\\<[^>]+>.*"))
        {
            span = Html.fromHtml(source);
        }

        return (span != null) ? span.toString() : source;
    }

    /**
     * Precondition: result.docFlds is already a list, because getResult creates it first. Every
     * entry is stored as a DocFld with cleaned id, name and text. When the id matches one of the
     * known names, ignoring case, the raw, unstripped text is also copied into the matching typed
     * field of the result. Unknown ids are kept only in docFlds.
     */
    private void setResultDocFldElements(Result result, JsonObject docFldObject)
    {
        if(!docFldObject.isJsonNull())
        {
            DocFld docFld = this.new DocFld();
            JsonElement idElement = docFldObject.get("@id");
            // Missing or JSON-null values become null, which stripHtml passes through.
            String id = (idElement != null && !idElement.isJsonNull()) ? idElement.getAsString() : null;
            docFld.id = stripHtml(id);
            
            JsonElement nameElement = docFldObject.get("@name");
            String name = (nameElement != null && !nameElement.isJsonNull()) ? nameElement.getAsString() : null;
            docFld.name = stripHtml(name);
            
            JsonElement textElement = docFldObject.get("#text");
            String text = (textElement != null && !textElement.isJsonNull()) ? textElement.getAsString() : null;
            docFld.text = stripHtml(text);
            
            // The entry is added before its id is checked, so docFlds keeps the JSON order for
            // recognised and unknown entries alike.
            result.docFlds.add(docFld);

            if (id.equalsIgnoreCase("BusinessName"))
            {
                result.businessName = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
            }
            
            else if (id.equalsIgnoreCase("Categories"))
            {
                String categoriesList = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
                result.categories = new ArrayList<String>();
                // Splits at a pipe together with one character on each side, so "Pizza | Bars"
                // gives "Pizza" and "Bars".
                String WHITE_SPACE_AND_PERIOD_PIPE_PERIOD = ".\\|.";
                String [] categories = categoriesList.split(WHITE_SPACE_AND_PERIOD_PIPE_PERIOD);
                for (String category : categories) {
                    result.categories.add(category);
                }
            }
            
            else if (id.equalsIgnoreCase("Distance"))
            {
                // Gson's getAsDouble also parses a numeric string, so the text "1.7" gives 1.7;
                // Lat and Long below work the same way.
                result.distance = (!textElement.isJsonNull()) ? textElement.getAsDouble() : 0.0;
            }
            
            else if (id.equalsIgnoreCase("Lat"))
            {
                result.latitude = (!textElement.isJsonNull()) ? textElement.getAsDouble() : 0.0;
            }
            
            else if (id.equalsIgnoreCase("Long"))
            {
                result.longitude = (!textElement.isJsonNull()) ? textElement.getAsDouble() : 0.0;
            }
            
            else if (id.equalsIgnoreCase("OpenHours"))
            {
                String openHoursList = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
                result.openHours = new ArrayList<String>();
                // Splits at whitespace between a digit and a letter, keeping both, so "Mon 9-5 Tue 9-1"
                // yields "Mon 9-5" and "Tue 9-1".
                String WITH_LOTS_OF_WHITE_SPACE = "(?<=[0-9])\\s+(?=[a-zA-Z])";
                String [] hours = openHoursList.split(WITH_LOTS_OF_WHITE_SPACE);
                for (String hourSet : hours) {
                    result.openHours.add(hourSet);
                }
            }
            
            else if (id.equalsIgnoreCase("OpenStatus"))
            {
                result.openStatus = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
            }
            
            else if (id.equalsIgnoreCase("Phone"))
            {
                result.phone = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
                PhoneNumberUtils.stripSeparators(result.phone);
                PhoneNumberUtils.formatNumber(result.phone);
            }
            
            else if (id.equalsIgnoreCase("PrimaryCategory"))
            {
                result.primaryCategory = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
            }
            
            else if (id.equalsIgnoreCase("Rating"))
            {
                // Rating is parsed as a float, so "4.5" gives 4.5f; RatingCount below is parsed as
                // an int.
                result.rating = (!textElement.isJsonNull()) ? textElement.getAsFloat() : 0.0f;
            }
            
            else if (id.equalsIgnoreCase("RatingCount"))
            {
                result.ratingCount = (!textElement.isJsonNull()) ? textElement.getAsInt() : 0;
            }
            
            else if (id.equalsIgnoreCase("Address"))
            {
                result.address = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
            }

            else if (id.equalsIgnoreCase("City"))
            {
                result.city = (!textElement.isJsonNull()) ? textElement.getAsString() : null;
            }

        }
    }
    
    /**
     * Fills the expanded query from its Query object and from the Parts, Location and KRLanguage
     * entries of the enclosing object. Each part is handled on its own, so a missing Query still
     * lets the rest be read.
     */
    private void processQuery(ExpandedQuery expandedQuery, JsonElement element, JsonObject expandedQueryObject)
    {
        Log.d(TAG, "process query");
        if (element != null && !element.isJsonNull())
        {
            JsonObject queryObject = element.getAsJsonObject();
            Query query = new Query();
            
            Log.d(TAG, "descElement: " + queryObject.get("@desc"));
            JsonElement descElement = queryObject.get("@desc");
            String desc = (descElement != null && !descElement.isJsonNull()) ? descElement.getAsString() : null;
            query.desc = stripHtml(desc);
            
            Log.d(TAG, "typeElement: " + queryObject.get("@type"));
            JsonElement typeElement = queryObject.get("@type");
            String type = (typeElement != null && !typeElement.isJsonNull()) ? typeElement.getAsString() : null;
            query.type = stripHtml(type);
            
            Log.d(TAG, "textElement: " + queryObject.get("#text"));
            JsonElement textElement = queryObject.get("#text");
            String text = (textElement != null && !textElement.isJsonNull()) ? textElement.getAsString() : null;
            query.text = stripHtml(text);
            
            Log.d(TAG, "setting the query");
            expandedQuery.query = query;
        }

        // Only whether the entry is present matters; the parts object itself is not read.
        JsonElement partsElement = expandedQueryObject.get("Parts");
        if (partsElement != null && !partsElement.isJsonNull())
        {
            @SuppressWarnings("unused")
            JsonObject partsObject = partsElement.getAsJsonObject();
            expandedQuery.parts = new Parts();
        }
        
        JsonElement locationElement = expandedQueryObject.get("Location");
        if (locationElement != null && !locationElement.isJsonNull())
        {
            @SuppressWarnings("unused")
            JsonObject locationObject = locationElement.getAsJsonObject();
            expandedQuery.location = new Location();
        }
        
        JsonElement krLanguageElement = expandedQueryObject.get("KRLanguage");
        // KRLanguage is stored as the raw string, without stripHtml.
        expandedQuery.language = (!krLanguageElement.isJsonNull()) ? krLanguageElement.getAsString() : null;
    }
    
    private Result getResult(JsonElement element)
    {
        Result result = null;
        if (element != null)
        {
            result = new Result();
            
            Log.d(TAG, "result object: " + element.getAsJsonObject());
            JsonObject resultObject = element.getAsJsonObject();

            JsonElement resultTitleElement = resultObject.get("ResultTitle");
            String resultTitle = (resultTitleElement != null && !resultTitleElement.isJsonNull()) ? resultTitleElement.getAsString() : null;
            result.resultTitle = stripHtml(resultTitle);

            JsonElement summaryElement = resultObject.get("Summary");
            String summary = (summaryElement != null && !summaryElement.isJsonNull()) ? summaryElement.getAsString() : null;
            result.summary = stripHtml(summary);
            
            JsonElement sourceElement = resultObject.get("Source");
            if (sourceElement != null && !sourceElement.isJsonNull())
            {
                JsonElement sourceUrlElement = sourceElement.getAsJsonObject().get("@url");
                result.sourceUrl = (!sourceUrlElement.isJsonNull()) ? sourceUrlElement.getAsString() : null;
            }

            JsonElement rankElement = resultObject.get("Rank");
            result.rank = rankElement.getAsInt();
            
            // Created before the DocFld loop because setResultDocFldElements appends to it; a
            // result without DocFld keeps an empty list.
            result.docFlds = new ArrayList<DocFld>();
            JsonElement docFldElement = resultObject.get("DocFld");
            if (docFldElement != null && !docFldElement.isJsonNull())
            {
                // DocFld may be an array or a single object, and both forms go through the same
                // setter.
                if (docFldElement.isJsonArray())
                {
                    JsonArray array = docFldElement.getAsJsonArray();
                    
                    for(JsonElement ob : array)
                    {
                        setResultDocFldElements(result, ob.getAsJsonObject());
                    }
                }
                else
                {
                    setResultDocFldElements(result, docFldElement.getAsJsonObject());
                }
            }

        }

        return result;
    }
}
