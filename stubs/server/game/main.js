// Stand-in for the game's script: shows that the page loaded.
document.getElementById("status").textContent = "stand-in game loaded";
