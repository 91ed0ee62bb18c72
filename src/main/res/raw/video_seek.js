(function (seconds) {
    var videos = document.getElementsByTagName('video');
    for (var i = 0; i < videos.length; i++) {
        var video = videos[i];
        var end = isFinite(video.duration) ? video.duration : video.currentTime + seconds;
        video.currentTime = Math.max(0, Math.min(end, video.currentTime + seconds));
    }
})
