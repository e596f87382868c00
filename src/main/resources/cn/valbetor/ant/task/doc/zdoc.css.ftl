body { font-family: sans-serif; }
table { border-collapse: collapse; }
td { border: 1px solid #999; padding: 2px 6px; }
