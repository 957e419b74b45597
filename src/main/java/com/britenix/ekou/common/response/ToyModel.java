/*
 * Holds one toy's settings as a mutable bean with six int values and eight strings, filled either
 * through setters after the empty constructor or all at once through the generated builder.
 */
package com.britenix.ekou.common.response;

import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fourteen fields.
 */
@Data
public class ToyModel {
    private int toyNameRes;
    private int toyPicRes;
    private int toyIconRes;
    private int toyDescriptionRes;
    private int gameUIMainColor;
    private int toyWelcomeSpeech;

    private String model;

    private String hyperGameControllerUrl;
    private String hyperGamePlayerUrl;
    private String playSelfUrl;
    private String playbackUrl;
    private String type;
    private String detailUrl;
    private String detailUrlEn;

    /**
     * Kept alongside the builder constructor so an instance can be created empty and filled later
     * by setters.
     */
    public ToyModel() {
    }

    /**
     * Builder values left unset stay 0 for ints and null for strings, so
     * ToyModel.builder().model(x).build() leaves every URL null.
     */
    @Builder
    public ToyModel(int toyNameRes, int toyPicRes, int toyIconRes, int toyDescriptionRes, int gameUIMainColor, int toyWelcomeSpeech, String model, String hyperGameControllerUrl, String hyperGamePlayerUrl, String playSelfUrl, String playbackUrl, String type, String detailUrl, String detailUrlEn) {
        this.toyNameRes = toyNameRes;
        this.toyPicRes = toyPicRes;
        this.toyIconRes = toyIconRes;
        this.toyDescriptionRes = toyDescriptionRes;
        this.gameUIMainColor = gameUIMainColor;
        this.toyWelcomeSpeech = toyWelcomeSpeech;
        this.model = model;
        this.hyperGameControllerUrl = hyperGameControllerUrl;
        this.hyperGamePlayerUrl = hyperGamePlayerUrl;
        this.playSelfUrl = playSelfUrl;
        this.playbackUrl = playbackUrl;
        this.type = type;
        this.detailUrl = detailUrl;
        this.detailUrlEn = detailUrlEn;
    }
}
