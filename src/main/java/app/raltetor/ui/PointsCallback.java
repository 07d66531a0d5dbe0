package app.raltetor.ui;

// =====================================================================
// PointsCallback
// ---------------------------------------------------------------------
// 報酬獲得コールバック。RewardedAdManager から pointsCallback として受け取り、
// 報酬として加算したポイント数を引数に渡して呼ばれる。
// =====================================================================
public interface PointsCallback { void onPointsChanged(int point); }
