package se.calnefen.quizkey.services;

interface QMusicServiceInterface {
    void resumeMusic();
    void pauseMusic();
    void enqueueFile(int rawId);
    void playFile(int rawId);
    void playPlaylist(in int[] rawIds);
}
