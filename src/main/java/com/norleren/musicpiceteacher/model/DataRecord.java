/*
 * Serializable record of a listed item with a name, image, date and time, rating, status, teacher,
 * course, school, remark and start and end times, plus a checked flag. Identity rests only on id:
 * equals and hashCode both ignore every other field, so records with the same id match in sets and
 * maps even when their other data differ.
 */
package com.norleren.musicpiceteacher.model;

import java.io.Serializable;
import com.alibaba.sdk.android.oss.storage.OSSData;

/**
 * Description:
 * 数据实体
 */
public class DataRecord implements Serializable {

    private String id;

    private String name;

    private String imageUrl;

    private String date;

    private String time;

    private double rating;

    private String status;

    /**
     * Starts false and plays no part in equality.
     */
    private boolean checked = false;

    private String teacher;

    private String course;

    /**
     * The school is held as an OSSData object, not as a string like the other descriptive fields.
     */
    private OSSData school;

    private String remark;

    private long startTime;

    private long endTime;

    public DataRecord() {
        // Rating and both times start at 0, the same values Java gives unset fields.
        rating = 0;
        startTime = 0;
        endTime = 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public OSSData getSchool() {
        return school;
    }

    public void setSchool(OSSData school) {
        this.school = school;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int hashCode() {
        // The hash uses id only, matching equals: a null id hashes to 31, and otherwise the result
        // is 31 plus the id's hash code.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain DataRecord
        // even with the same id.
        if (getClass() != obj.getClass())
            return false;
        DataRecord other = (DataRecord) obj;
        // Two null ids count as equal, so all records without an id match each other.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
