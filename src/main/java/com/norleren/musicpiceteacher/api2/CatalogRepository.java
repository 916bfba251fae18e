/*
 * Loads three reference lists: cities, schools and subjects. Each loader first asks
 * FileManager.readFileIfFresh for a cached copy, passing a seven-day age limit, and uses any
 * non-empty text it returns. A cache hit is parsed and delivered synchronously, then onFinish is
 * called. A miss issues a parameterless GET through ApiClient.postFormDefault, stores the raw data
 * only after it parses, and forwards the request's errors and finish. Parse failures on either
 * path are reported as CODE_BAD_FORMAT, and every callback call is skipped when the caller passes
 * null.
 */
package com.norleren.musicpiceteacher.api2;

import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.model.CityGroup;
import com.norleren.musicpiceteacher.model.Subject;
import com.norleren.musicpiceteacher.util.FileManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogRepository {
    /**
     * File names under which the raw data text of each list is cached.
     */
    private final String schoolsKey = "schools";
    private final String subjectsKey = "subjects";
    private final String citiesKey = "cities";
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms, or seven days. The product is computed in int, where
     * it still fits below Integer.MAX_VALUE, and is then widened to long.
     */
    private final long cacheDuration = 7 * 24 * 3600 * 1000;

    public CatalogRepository() {
    }

    public void loadCities(final ResponseCallback<ArrayList<CityGroup>> callback) {
        String result = FileManager.getInstance().readFileIfFresh(TeacherContext.getInstance(), citiesKey,
                cacheDuration);

        // Any non-empty text counts as a hit. The returned string must not be null, since length()
        // is called on it directly.
        if (result.length() > 0) {
            if (callback != null) {
                try {
                    ArrayList<CityGroup> citiesGroup = CityGroup.parseCities(result);

                    callback.onSuccess(citiesGroup);
                } catch (JSONException e) {
                    callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                }
                // Called after either outcome, matching the network path, where ApiClient calls
                // onFinish after the result.
                callback.onFinish();
            }

            return;
        }

        // A null map means a GET with no query parameters; since the envelope is parsed, results
        // holds only its data field.
        ApiClient.getInstance().postFormDefault(ApiUrls.CITIES_URL, null,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String results) {
                        try {
                            ArrayList<CityGroup> citiesGroup = CityGroup.parseCities(results);
                            // cached only once it parses, so a bad answer is not served again
                            FileManager.getInstance().writeFile(TeacherContext.getInstance(), citiesKey, results);

                            if (callback != null) {
                                callback.onSuccess(citiesGroup);
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Same flow as loadCities, delivering the school names parsed by parseSchoolNames.
     */
    public void loadSchools(final ResponseCallback<ArrayList<String>> callback) {
        String result = FileManager.getInstance().readFileIfFresh(TeacherContext.getInstance(), schoolsKey,
                cacheDuration);

        if (result.length() > 0) {
            if (callback != null) {
                try {
                    ArrayList<String> schools = parseSchoolNames(result);

                    callback.onSuccess(schools);
                } catch (JSONException e) {
                    callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                }
                callback.onFinish();
            }

            return;
        }

        ApiClient.getInstance().postFormDefault(ApiUrls.SCHOOLS_URL, null,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String results) {
                        try {
                            ArrayList<String> schools = parseSchoolNames(results);
                            // cached only once it parses, so a bad answer is not served again
                            FileManager.getInstance().writeFile(TeacherContext.getInstance(), schoolsKey, results);

                            if (callback != null) {
                                callback.onSuccess(schools);
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Expects a JSON array of objects; an element that is not an object throws JSONException,
     * which both loaders report as CODE_BAD_FORMAT.
     */
    private ArrayList<String> parseSchoolNames(String data) throws JSONException {
        ArrayList<String> schools = new ArrayList<String>();

        JSONArray schoolsJson = new JSONArray(data);

        for (int i = 0; i < schoolsJson.length(); i++) {
            JSONObject schoolJson = schoolsJson.getJSONObject(i);
            // optString gives an empty string for a school with no name, so such an entry still
            // adds an empty string to the list.
            String name = schoolJson.optString("name");

            if (name != null) {
                schools.add(name);
            }
        }
        return schools;
    }

    /**
     * Same flow as loadCities, delivering the two-level subject tree built by parseSubjects.
     */
    public void loadSubjects(final ResponseCallback<ArrayList<Subject>> callback) {
        String result = FileManager.getInstance().readFileIfFresh(TeacherContext.getInstance(), subjectsKey,
                cacheDuration);

        if (result.length() > 0) {
            if (callback != null) {
                try {
                    ArrayList<Subject> subjects = parseSubjects(result);

                    callback.onSuccess(subjects);
                } catch (JSONException e) {
                    callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                }
                callback.onFinish();
            }

            return;
        }

        ApiClient.getInstance().postFormDefault(ApiUrls.SUBJECTS_URL, null,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String results) {
                        try {
                            ArrayList<Subject> subjects = parseSubjects(results);
                            // cached only once it parses, so a bad answer is not served again
                            FileManager.getInstance().writeFile(TeacherContext.getInstance(), subjectsKey, results);

                            if (callback != null) {
                                callback.onSuccess(subjects);
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onError(ResultCodes.CODE_BAD_FORMAT, "未知的数据结构");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Builds a two-level tree. Each top-level object becomes a category, and its optional subjects
     * array becomes child Subjects; for example,
     * [{"id":1,"name":"Piano","subjects":[{"id":5,"name":"Jazz"}]}] yields one category holding
     * one child. Missing ids read as 0 and missing text fields as empty strings.
     */
    private ArrayList<Subject> parseSubjects(String data) throws JSONException {
        ArrayList<Subject> subjects = new ArrayList<Subject>();

        JSONArray categoriesJson = new JSONArray(data);

        for (int i = 0; i < categoriesJson.length(); i++) {
            Subject category = new Subject();
            JSONObject childJson = categoriesJson.getJSONObject(i);
            category.subjectId = childJson.optInt("id");
            category.img = childJson.optString("img");
            category.name = childJson.optString("name");

            // optJSONArray returns null when the field is absent or not an array;
            // category.subjects is then left as Subject's constructor set it.
            JSONArray childrenJson = childJson.optJSONArray("subjects");
            if (childrenJson != null) {
                category.subjects = new ArrayList<Subject>();

                // Children are read one level deep only; any subjects array nested inside a child
                // is ignored.
                for (int j = 0; j < childrenJson.length(); j++) {
                    JSONObject subjectJson = childrenJson.getJSONObject(j);
                    Subject subject = new Subject();
                    subject.subjectId = subjectJson.optInt("id");
                    subject.img = subjectJson.optString("img");
                    subject.name = subjectJson.optString("name");
                    category.subjects.add(subject);
                }
            }

            subjects.add(category);
        }
        return subjects;
    }
}
